// Stand-in for afinal's FinalHttp (net.tsz.afinal): GET, form POST and download through Apache
// HttpClient on a worker thread, keeping cookies in the configured CookieStore (RFC 6265 rules,
// so a "Domain=.example" cookie goes to every *.example host), answering on the main thread.
// HTTPS uses the JVM's default SSL context (javax.net.ssl.trustStore) through a small socket
// factory of its own: HttpClient's SSLConnectionSocketFactory cannot load next to the old
// org.apache.http.conn.ssl classes that android.jar (and Robolectric's android-all) carry.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class FinalHttp {
    private static final ExecutorService workers = Executors.newCachedThreadPool();
    private static CloseableHttpClient client;

    private CookieStore cookieStore = new BasicCookieStore();

    public void configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void get(String url, AjaxCallBack<String> callBack) {
        send(new HttpGet(url), null, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        send(new HttpPost(url), params, null, callBack);
    }

    public void download(String url, String target, AjaxCallBack<File> callBack) {
        send(new HttpGet(url), null, new File(target), callBack);
    }

    private static synchronized CloseableHttpClient client() {
        if (client == null) {
            Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", new TlsSocketFactory())
                    .build();
            client = HttpClients.custom()
                    .setConnectionManager(new PoolingHttpClientConnectionManager(sockets))
                    .setDefaultRequestConfig(RequestConfig.custom()
                            .setCookieSpec(CookieSpecs.STANDARD)
                            .setConnectTimeout(15000)
                            .setSocketTimeout(30000)
                            .build())
                    .build();
        }
        return client;
    }

    /** Runs the request on a worker; a file target gets the body written to it. */
    private <T> void send(final HttpUriRequest request, final AjaxParams params, final File target,
                          final AjaxCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final HttpClientContext context = HttpClientContext.create();
        context.setCookieStore(cookieStore);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Throwable error = null;
                int status = 0;
                String msg = null;
                try {
                    if (params != null) ((HttpPost) request).setEntity(params.getEntity());
                    CloseableHttpResponse response = client().execute(request, context);
                    try {
                        status = response.getStatusLine().getStatusCode();
                        HttpEntity entity = response.getEntity();
                        if (status < 200 || status >= 300) {
                            msg = response.getStatusLine().getReasonPhrase();
                            error = new HttpResponseException(status, msg);
                        } else if (target != null) {
                            OutputStream out = new FileOutputStream(target);
                            try {
                                if (entity != null) entity.writeTo(out);
                            } finally {
                                out.close();
                            }
                            result = target;
                        } else {
                            result = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                        }
                        EntityUtils.consume(entity);
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    error = e;
                    status = 0;
                    msg = e.toString();
                }
                final Object r = result;
                final Throwable t = error;
                final int errorNo = status;
                final String strMsg = msg;
                main.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (t == null) callBack.onSuccess((T) r);
                        else callBack.onFailure(t, errorNo, strMsg);
                    }
                });
            }
        });
    }

    /** TLS over the default SSLSocketFactory, checking the certificate is for the host. */
    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            if (localAddress != null) socket.bind(localAddress);
            try {
                socket.connect(remoteAddress, connectTimeout);
                return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters params = ssl.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            ssl.startHandshake();
            return ssl;
        }
    }
}
