/*
 * Process-wide state for the client. The signed-in user, the latest location fix and the push
 * channel id are static fields that any screen reads through static getters. onCreate clears them
 * and starts image loading, location updates and the push client. Each fix then arrives in
 * onReceiveLocation, which stores it, saves the non-blank province, city and district to
 * preferences, and posts a LocationEvent that carries the city.
 */
package com.zalrivio.client;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.gardefen.general.utils.PreferencesUtils;
import com.gardefen.general.utils.ValidateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalrivio.client.components.PushMessageReceiver;
import com.zalrivio.client.model.LocationEvent;
import com.zalrivio.client.model.UserEntity;

import de.greenrobot.event.EventBus;
import pushservice.PushClient;

/**
 * 应用入口. Holds the signed-in user, the latest location and the push channel id, and sets up
 * the image loader and the location at start.
 */
public class AppApplication extends Application implements BDLocationListener {

    private static AppApplication mInstance;

    private static UserEntity mUserEntity;

    /**
     * Null until the first location fix arrives.
     */
    private static BDLocation mBdLocation;

    private static String mChannelId;

    private LocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since getInstance returns null until this line runs.
        mInstance = this;
        // The session starts empty: no user, fix or channel id yet.
        mUserEntity = null;
        mBdLocation = null;
        mChannelId = null;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(this);
        // The listener is registered before start(), so the first fix already reaches
        // onReceiveLocation.
        mLocationClient.start();
        // The channel id arrives later through PushMessageReceiver.onBind, so getChannelId returns
        // null until then.
        PushClient.start(this, new PushMessageReceiver());
    }

    public static AppApplication getInstance() {
        return mInstance;
    }

    /**
     * Keeps the fix, stores each address part it has as the fallback for a later fix without it,
     * and tells the listeners of LocationEvent.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        mBdLocation = location;
        // Each part is saved only when it is non-blank. A fix that lacks a part therefore leaves
        // the value from an earlier fix under the same key.
        if (ValidateUtils.validateString(location.getProvince())) {
            PreferencesUtils.putString(this, "preferences_local_province", location.getProvince());
        }
        if (ValidateUtils.validateString(location.getCity())) {
            PreferencesUtils.putString(this, "preferences_local_city", location.getCity());
        }
        if (ValidateUtils.validateString(location.getDistrict())) {
            PreferencesUtils.putString(this, "preferences_local_district", location.getDistrict());
        }
        LocationEvent event = new LocationEvent();
        // getCity reads the fix stored just above, so a fix without a city posts "" as cityName.
        event.cityName = getCity();
        // Subscribers of the default EventBus receive this on every fix, not only when the city
        // changes.
        EventBus.getDefault().post(event);
    }

    public static UserEntity getUserEntity() {
        return mUserEntity;
    }

    public static void setUserEntity(UserEntity userEntity) {
        mUserEntity = userEntity;
    }

    public static BDLocation getBdLocation() {
        return mBdLocation;
    }

    /**
     * 0 while no fix has arrived.
     */
    public static double getLatitude() {
        // 0 is also a real coordinate, so callers that must detect "no fix" should check
        // getBdLocation for null.
        return mBdLocation == null ? 0 : mBdLocation.getLatitude();
    }

    public static double getLongitude() {
        return mBdLocation == null ? 0 : mBdLocation.getLongitude();
    }

    /**
     * The city of the latest fix, or "" while it is unknown.
     */
    public static String getCity() {
        return mBdLocation == null || mBdLocation.getCity() == null ? "" : mBdLocation.getCity();
    }

    public static String getChannelId() {
        return mChannelId;
    }

    public static void setChannelId(String channelId) {
        mChannelId = channelId;
    }
}
