/*
 * Stand-in for the JS page runtime's module base (a JS engine host, not rebuilt here): a Java
 * object that the JS page calls by the module's name, one per page context.
 */
package com.autonavi.minimap.ajx3.modules;

import com.autonavi.minimap.ajx3.context.IAjxContext;

public abstract class AbstractModule {
    private final IAjxContext mContext;

    public AbstractModule(IAjxContext context) {
        mContext = context;
    }

    public IAjxContext getContext() {
        return mContext;
    }

    /** The page context is going away. */
    public void onModuleDestroy() {
    }
}
