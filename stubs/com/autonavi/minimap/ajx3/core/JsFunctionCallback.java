/*
 * Stand-in for the JS page runtime (a JS engine host, not rebuilt here): a JS function handed to
 * Java code. The Java side calls it with its results; what it receives goes to the JS page.
 */
package com.autonavi.minimap.ajx3.core;

public interface JsFunctionCallback {
    Object callback(Object... args);

    boolean isForMock();
}
