#!/bin/bash
# Makes the backend stand-in's TLS files (replaces the real API hosts' certificates):
# DIR/server.p12 (key + self-signed cert for every host in stubs/server/hosts) and
# DIR/truststore.p12 (that cert). Password changeit. Does nothing if both exist.
set -e
dir=${1:?usage: make-tls.sh DIR}
[ -f "$dir/server.p12" ] && [ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.crt"
san=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$(dirname "$0")/hosts")
keytool -genkeypair -alias local -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.shop.example" \
  -ext "SAN=${san}ip:127.0.0.1" -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias local -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
keytool -importcert -noprompt -alias local -file "$dir/server.crt" -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit
