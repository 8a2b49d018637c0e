/*
 * Stand-in for the JS page runtime (a JS engine host, not rebuilt here): it knows the module
 * classes that JS pages may call and gives each JS page a context holding one of each.
 */
package com.autonavi.minimap.ajx3;

import android.content.Context;

import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.modules.AbstractModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Ajx {
    private static final Ajx INSTANCE = new Ajx();
    private static final String VERSION = "stand-in";
    private final List<Class<? extends AbstractModule>> mModules = new CopyOnWriteArrayList<>();

    public static Ajx getInstance() {
        return INSTANCE;
    }

    public void registerModule(Class<? extends AbstractModule> module) {
        if (!mModules.contains(module)) {
            mModules.add(module);
        }
    }

    /** The context of a JS page, with a new instance of every registered module. */
    public AjxContext createContext(Context nativeContext, String jsPath) {
        return new AjxContext(nativeContext, jsPath, mModules);
    }

    public String getAjxEngineVersion() {
        return VERSION;
    }

    public String getAjxMagicMirrorVersion() {
        return VERSION;
    }
}
