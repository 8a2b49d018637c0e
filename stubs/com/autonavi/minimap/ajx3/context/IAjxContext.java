/*
 * Stand-in for the JS page runtime's page context (a JS engine host, not rebuilt here): the
 * Android context and the path of the JS page whose modules it holds.
 */
package com.autonavi.minimap.ajx3.context;

import android.content.Context;

public interface IAjxContext {

    Context getNativeContext();

    String getJsPath();
}
