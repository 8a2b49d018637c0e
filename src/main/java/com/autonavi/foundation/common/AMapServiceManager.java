package com.autonavi.foundation.common;

import com.autonavi.business.wing.BundleServiceManager;

/**
 * The app's services by interface, as the BundleServiceManager holds them.
 */
public class AMapServiceManager {

    public static <T> T getService(Class<T> serviceClass) {
        return BundleServiceManager.getInstance().getBundleService(serviceClass);
    }
}
