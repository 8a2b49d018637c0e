/*
 * Plugins reach one shared IcecreamBaseLib, which holds a dispatcher for each kind of event:
 * changed params, messages keyed by an action number, and location fixes. Host code calls a
 * dispatcher's event method, and the dispatcher calls each registered listener in turn.
 */
package com.amap.location.icecream;

import android.location.Location;
import android.location.LocationListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host side that plugins register with: they add listeners, and the host's events (changed
 * params, broadcast messages by action, location fixes) reach them here.
 */
public class IcecreamBaseLibFactory {
    /**
     * Built when the class loads, so every caller gets the same instance and the same listener
     * lists.
     */
    private static final IcecreamBaseLib sLib = new IcecreamBaseLib();

    public static IcecreamBaseLib getIcecreamBaseLib() {
        return sLib;
    }

    public static class IcecreamBaseLib {
        private final AmapParam param = new AmapParam();
        private final AmapBroadcast broadcast = new AmapBroadcast();
        private final AmapLocation location = new AmapLocation();

        public AmapParam getAmapParamInstance() {
            return param;
        }

        public AmapBroadcast getAmapBroadcastInstance() {
            return broadcast;
        }

        public AmapLocation getAmapLocationInstance() {
            return location;
        }
    }

    public interface ParamListener {
        void onParamChanged(String param);
    }

    public interface MessageListener {
        void handleMessage(int what, long arg1, long arg2, String message);
    }

    public static class AmapParam {
        /**
         * A copy-on-write list lets listeners add or remove themselves during a dispatch; each
         * loop walks the list as it was when the loop began.
         */
        private final List<ParamListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(ParamListener listener) {
            listeners.add(listener);
        }

        public void removeListener(ParamListener listener) {
            listeners.remove(listener);
        }

        /**
         * Listeners run in order on the caller's thread; if one throws, the ones after it are not
         * called.
         */
        public void onParamChanged(String param) {
            for (ParamListener listener : listeners) {
                listener.onParamChanged(param);
            }
        }
    }

    public static class AmapBroadcast {
        /**
         * Each action number has its own list. Adding the same listener twice makes it run twice,
         * and each remove drops one copy.
         */
        private final Map<Integer, List<MessageListener>> listeners = new ConcurrentHashMap<>();

        public void addListener(int action, MessageListener listener) {
            // computeIfAbsent creates the action's list atomically, so two threads registering at
            // once share one list.
            listeners.computeIfAbsent(action, key -> new CopyOnWriteArrayList<>()).add(listener);
        }

        public void removeListener(int action, MessageListener listener) {
            // Removing the last listener leaves an empty list under the action, so the count then
            // reads 0.
            List<MessageListener> registered = listeners.get(action);
            if (registered != null) {
                registered.remove(listener);
            }
        }

        public int getListenerCountByAction(int action) {
            List<MessageListener> registered = listeners.get(action);
            return registered == null ? 0 : registered.size();
        }

        /** Hands the message to the listeners of the action "what". */
        public void handleMessage(int what, long arg1, long arg2, String message) {
            // A message for an action with no list is dropped.
            List<MessageListener> registered = listeners.get(what);
            if (registered != null) {
                for (MessageListener listener : registered) {
                    listener.handleMessage(what, arg1, arg2, message);
                }
            }
        }
    }

    public static class AmapLocation {
        private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(LocationListener listener) {
            listeners.add(listener);
        }

        public void removeListener(LocationListener listener) {
            listeners.remove(listener);
        }

        public void onLocationChanged(Location location) {
            for (LocationListener listener : listeners) {
                listener.onLocationChanged(location);
            }
        }
    }
}
