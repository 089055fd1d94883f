// Stand-in for LocationClient of Baidu's location SDK, which no registry serves. It is not the
// maker's code: it reports the device's own location, from Android's LocationManager (the last
// known location of any provider, then updates), with the address from android.location.Geocoder
// (province = admin area, city = locality, district = sub-locality).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's location and hands each fix to the registered listeners on the main thread.
 */
public class LocationClient implements LocationListener {

    /**
     * Updates keep coming, at most once a minute or per 100 m moved, whereas the SDK's client,
     * left at its default scan span of 0, locates only once after start.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /**
     * Reports the newest last known location of all providers, if there is one, and asks every
     * provider but the passive one (which would repeat the others' fixes) for updates. A provider
     * whose permission is not granted is skipped.
     */
    public void start() {
        // Nothing in this stub ends the updates once they are asked for; the SDK's client has
        // stop() for that, and this stub lacks it.
        Location last = null;
        for (String provider : mLocationManager.getAllProviders()) {
            try {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M,
                            this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // no location permission for this provider
            }
        }
        if (last != null) {
            onLocationChanged(last);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        String province = null;
        String city = null;
        String district = null;
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(
                        location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    province = address.getAdminArea();
                    city = address.getLocality();
                    district = address.getSubLocality();
                }
            } catch (IOException e) {
                // no address for this fix: the coordinates are still reported
            }
        }
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(),
                province, city, district);
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
