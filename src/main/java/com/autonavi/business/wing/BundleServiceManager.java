package com.autonavi.business.wing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services that the app's modules offer one another, each found by its interface.
 */
public class BundleServiceManager {
    private static final BundleServiceManager sInstance = new BundleServiceManager();
    private final Map<Class<?>, Object> mServices = new ConcurrentHashMap<>();

    public static BundleServiceManager getInstance() {
        return sInstance;
    }

    public <T> void registerBundleService(Class<T> serviceClass, T service) {
        mServices.put(serviceClass, service);
    }

    public <T> T getBundleService(Class<T> serviceClass) {
        return serviceClass.cast(mServices.get(serviceClass));
    }
}
