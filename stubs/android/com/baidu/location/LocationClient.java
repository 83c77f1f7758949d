// Stand-in for the Baidu location SDK: the location client. The device position comes from the system
// properties location.lat / location.lng (default 39.915 / 116.404); start() reports
// it once to the registered listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            double lat = Double.parseDouble(System.getProperty("location.lat", "39.915"));
            double lng = Double.parseDouble(System.getProperty("location.lng", "116.404"));
            BDLocation location = new BDLocation(lat, lng, 30f, lat + "," + lng);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }
}
