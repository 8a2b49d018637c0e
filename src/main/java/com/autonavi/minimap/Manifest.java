/*
 * Declares permission name constants as strings, nested in a class named permission so code can
 * refer to them as Manifest.permission.NAME; the outer class holds nothing else.
 */
package com.autonavi.minimap;

public final class Manifest {

    /**
     * Being static final String constants, these values are inlined wherever they are used.
     */
    public static final class permission {
        public static final String ACCESS_DATA = "com.xiakexing.driver.protected_provider.ACCESS_DATA";
        public static final String ACCESS_DATA_SERVICE = "com.xiakexing.driver.permission.ACCESS_DATA_SERVICE";
        public static final String C2D_MESSAGE = "com.xiakexing.driver.permission.C2D_MESSAGE";
        public static final String INNER_BROADCAST = "com.xiakexing.driver.permission.INNER_BROADCAST";
        public static final String MIPUSH_RECEIVE = "com.xiakexing.driver.permission.MIPUSH_RECEIVE";
        public static final String RECV_MESSAGE = "com.xiakexing.driver.permission.RECV_MESSAGE";
    }
}
