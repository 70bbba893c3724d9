// Stand-in for the Baidu location SDK (a device's position service), which can't be had here.
// The position it reports is a setting: the system properties baidu.location.latitude,
// baidu.location.longitude and baidu.location.address. Without them it reports a failed fix.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    public static final String LATITUDE = "baidu.location.latitude";
    public static final String LONGITUDE = "baidu.location.longitude";
    public static final String ADDRESS = "baidu.location.address";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Reports the position from the settings to the registered listeners on the main thread.
     *
     * @return 0 when a fix is on its way, 1 when the client is not started, 2 with no listener
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        if (listeners.isEmpty()) {
            return 2;
        }
        final BDLocation location = readLocation();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private static BDLocation readLocation() {
        String latitude = System.getProperty(LATITUDE);
        String longitude = System.getProperty(LONGITUDE);
        if (latitude == null || longitude == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
        }
        return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(latitude),
                Double.parseDouble(longitude), System.getProperty(ADDRESS));
    }
}
