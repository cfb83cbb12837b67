// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): after start() it
// reports, 500 ms later on the main thread and then every scan span until stop(), the platform's
// last known location (GPS, else network provider), or a BDLocation without a fix.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = lastKnown();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                if (started) l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) main.postDelayed(this, option.scanSpan);
            else started = false;
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        main.postDelayed(report, 500);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(report);
    }

    private BDLocation lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l != null) return new BDLocation(BDLocation.TypeGpsLocation, l.getLatitude(), l.getLongitude());
            l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (l != null) return new BDLocation(BDLocation.TypeNetWorkLocation, l.getLatitude(), l.getLongitude());
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission, or no such provider on this device
        }
        return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
    }
}
