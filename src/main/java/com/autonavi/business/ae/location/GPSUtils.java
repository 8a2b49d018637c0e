/*
 * Listens to the system GPS provider, caches the latest fix and forwards fixes and provider state
 * changes to LocationDispatcher. startGpsListen obtains the LocationManager and registers one
 * static listener. That listener updates the shared static mLocation and dispatches each fix, or a
 * small JSON message, under the "native"/"gps" channel. The manager, listener and cached fix are
 * static and shared by all instances, while the started flag is per instance. stopGpsListen,
 * sendExtraCommand and the satellite-status listener use the manager, so they rely on
 * startGpsListen having run.
 */
package com.autonavi.business.ae.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LocationDispatcher;

/** GPS类
 * 
 */
@SuppressLint("MissingPermission")
public class GPSUtils {

    private static final String TAG ="GPSUtils" ;
    private Context mContext;
    /**
     * Set from the last known location on start, on each update and on provider enable; cleared on
     * provider disable.
     */
    private static Location mLocation;
    /**
     * Prevents one instance from registering twice; it stays false if registration throws, so a
     * later call retries.
     */
    private boolean mIsRequestLoc = false;
    private static LocationManager mLocationManager;  
    /**
     * Static, so every instance registers and removes the same listener object; callbacks arrive
     * on the looper of the thread that called startGpsListen.
     */
    private static LocationListener locationListener = new LocationListener() {

        @Override
        public final void onLocationChanged(Location location) {
            // A null location still overwrites the cache, but only non-null fixes are dispatched.
            mLocation = location;
            if (location != null) {
                LocationDispatcher.dispatch("system", location);
            }
        }
        
        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
            // Only the three provider states produce a message; any other status value is ignored.
            switch (status) 
            {  
                case LocationProvider.OUT_OF_SERVICE:
                    try {
                        JSONObject datajson = new JSONObject();
                        datajson.put("onStatusChanged", provider + ":out of service");
                        datajson.put("msg", "当前GPS状态为服务区外状态");
                        // The payload is a JSON string with the provider and state under
                        // "onStatusChanged" plus a fixed "msg" text.
                        LocationDispatcher.dispatch("native","gps",datajson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:  
                    try {
                        JSONObject datajson = new JSONObject();
                        datajson.put("onStatusChanged", provider + ",temp unavailable");
                        datajson.put("msg", "当前GPS状态为暂停服务状态");
                        LocationDispatcher.dispatch("native","gps",datajson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LocationProvider.AVAILABLE: 
                    try {
                        JSONObject datajson = new JSONObject();
                        datajson.put("onStatusChanged", provider + ":available");
                        datajson.put("msg", "当前GPS状态为可见状态");
                        LocationDispatcher.dispatch("native","gps",datajson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public final void onProviderEnabled(String provider) {
            // Reseeds the cache from the newly enabled provider's last fix, which may be null.
            mLocation = mLocationManager.getLastKnownLocation(provider);
            try {
                JSONObject datajson = new JSONObject();
                datajson.put("onProviderEnabled", provider);
                datajson.put("msg", "当前GPS已开启");
                LocationDispatcher.dispatch("native","gps",datajson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onProviderDisabled(String provider) {
            // Clearing the cache makes getLocation return null until the next fix arrives.
            mLocation = null;
            try {
                JSONObject datajson = new JSONObject();
                datajson.put("onProviderDisabled", provider);
                datajson.put("msg", "当前GPS已禁用");
                LocationDispatcher.dispatch("native","gps",datajson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    public GPSUtils(Context cxt) {
        mContext = cxt;
    }
    
    /** 
     * 开始Gps监听 
     */  
    public void startGpsListen() {  
        try {  
            if (!mIsRequestLoc) {  
                mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);  
                // The best enabled provider matching getCriteria is used only to seed the cached
                // fix; updates below always come from GPS_PROVIDER.
                String providerName = mLocationManager.getBestProvider(getCriteria(), true);  
                if (!TextUtils.isEmpty(providerName)) {
                    mLocation = mLocationManager.getLastKnownLocation(providerName); 
                }  
                // Requests GPS updates every 1000 ms with a minimum distance of 0, so time alone
                // throttles delivery.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  
                        1000, 0, locationListener);  
                mIsRequestLoc = true;  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }  
    
    /**
     * 结束Gps监听
     */
    public void stopGpsListen() { 
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListener);
            // The flag is reset only when a manager exists; a never-started instance stays
            // unchanged.
            mIsRequestLoc = false;
        }
    } 
    
  
    //查询gps卫星状态
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {  

        @Override  
        public void onGpsStatusChanged(int event) {  
            // Only satellite-status events do any work; start, first-fix and stop events are
            // no-ops.
            switch (event) {  
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            // 卫星状态改变  
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:  
                // 获取当前状态  
                GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);  
                // 获取卫星颗数的默认最大值  
                int maxSatellites = gpsStatus.getMaxSatellites();  

                // 创建一个迭代器保存所有卫星  
                Iterator<GpsSatellite> iters = gpsStatus.getSatellites()  
                        .iterator();  
                int count = 0;  
                // The loop stops once the count passes maxSatellites; e.g. with a maximum of 2 it
                // ends after three satellites.
                while (iters.hasNext() && count <= maxSatellites) {  
                    iters.next();  
                    count++;  
                }  

                break;

            case GpsStatus.GPS_EVENT_STOPPED: 

                break;  
            }  

        }  
    };  
    
    /** 
     * 返回查询条件 
     * @return 查询条件
     */  
    private static Criteria getCriteria() {  
        // The criteria ask for fine accuracy, speed and bearing, no cost, no altitude and medium
        // power, and are used only to pick the seeding provider.
        Criteria criteria = new Criteria();  
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细  
        criteria.setAccuracy(Criteria.ACCURACY_FINE);  
        // 设置是否要求速度  
        criteria.setSpeedRequired(true);  
        // 设置是否允许运营商收费  
        criteria.setCostAllowed(false);  
        // 设置是否需要方位信息  
        criteria.setBearingRequired(true);  
        // 设置是否需要海拔信息  
        criteria.setAltitudeRequired(false);  
        // 设置对电源的需求  
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);  
        return criteria;  
    }  
    
  
    /**
     * Returns the static cached fix shared by all instances; it is null before any fix or after
     * the provider is disabled.
     */
    public static Location getLocation() {  
        if (mLocation == null) {  
            return null;  
        }
        return mLocation;
    }  
    
    /**
     * Reads {"commonds":[{"provider","commmond","extras":{...}}]} using these exact key spellings
     * and sends each command in array order. Once a send returns false, later commands are still
     * parsed but not sent, so the result stays false. For example, with A true, B false and C, C
     * is skipped and false is returned. A missing or empty array returns false. A non-object
     * element makes params null and throws.
     */
    public boolean sendExtraCommand(JSONObject json) throws Exception {
        String provider = "gps";
        String command = null;
        boolean result = true;
        Bundle extras = null;
        JSONArray commonds = json.optJSONArray("commonds");
        if (commonds != null && commonds.length() > 0) 
        {
            for (int i = 0; i < commonds.length(); i++) 
            {
                JSONObject params = commonds.optJSONObject(i);
                // optString yields an empty string when the key is missing, so a command may be
                // sent with an empty provider or name.
                provider = params.optString("provider");
                command = params.optString("commmond"); 
                JSONObject extrasJson = params.optJSONObject("extras");
                if (extrasJson == null) 
                {
                    if (result) 
                    {
                        result = mLocationManager.sendExtraCommand(provider, command, null);     
                    }
                } 
                else 
                {
                    extras = new Bundle();  
                    Iterator<String> keys = extrasJson.keys();
                    while (keys.hasNext()) 
                    {
                        String key = keys.next();
                        // Every extra value is stored as a string, so numeric or boolean JSON
                        // values arrive as their text form.
                        String value = extrasJson.optString(key);
                        extras.putString(key, value); 
                    }
                    if (result) 
                    {
                        result = mLocationManager.sendExtraCommand(provider, command, extras); 
                    } 
                }
            }        
            return result;
        }
        return false;
    }
}
