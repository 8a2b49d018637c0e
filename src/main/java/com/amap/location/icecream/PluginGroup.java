/*
 * Runs the ready plugins with one IcecreamLoader each: loadPlugins creates and starts a loader per
 * entry and appends it, and stopAll stops every loader and empties the list, both while holding
 * the list's lock.
 */
package com.amap.location.icecream;

import android.content.Context;

import com.amap.location.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PluginGroup {
    public List<IcecreamLoader> loaders = new ArrayList<>();
    public JSONObject config = null;
    public Context context = null;

    public PluginGroup(Context context, JSONObject config) {
        this.context = context;
        this.config = config;
    }

    public void loadPlugins(List<PluginInfo> list) {
        if (list != null) {
            // Lists that are empty or longer than 20 load nothing.
            if (list.size() > 0 && list.size() <= 20) {
                Logger.d("@_41_3_@", "@_41_3_1_@" + list.size());
                synchronized (this.loaders) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        IcecreamLoader icecreamLoader = new IcecreamLoader();
                        icecreamLoader.start(list.get(i), this.context, this.config);
                        // The loader is kept even when its start failed, which stopAll tolerates,
                        // since stop does nothing without a plugin.
                        this.loaders.add(icecreamLoader);
                    }
                }
            }
        }
    }

    public void stopAll() {
        Logger.d("@_41_3_@", "@_41_3_2_@" + this.loaders.size());
        synchronized (this.loaders) {
            int size = this.loaders.size();
            for (int i = 0; i < size; i++) {
                this.loaders.get(i).stop();
            }
            // Clearing drops the loaders, so a later load creates new ones.
            this.loaders.clear();
        }
    }
}
