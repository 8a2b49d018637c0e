/*
 * Keeps one process-wide list of page start and stop listeners and calls each one, in the order
 * they were added, when AbstractBasePage shows or hides a page.
 */
package com.autonavi.business.pages.lifehook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners when a page starts or stops.
 */
public class GlobalLifeCycleManager {
    /**
     * A copy-on-write list lets a listener add another listener during a dispatch; the running
     * loop keeps iterating over its own snapshot.
     */
    private static final List<IPageLifeCycleManager.IStartAndStopListener> sListeners = new CopyOnWriteArrayList<>();

    public static void addPageLifeCycleListener(IPageLifeCycleManager.IStartAndStopListener listener) {
        // Adding the same listener twice is ignored, so each listener is called once per event.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void dispatchPageStarted(Class<?> pageClass, String instanceName) {
        for (IPageLifeCycleManager.IStartAndStopListener listener : sListeners) {
            listener.onPageLifeStarted(pageClass, instanceName);
        }
    }

    public static void dispatchPageStopped(Class<?> pageClass, String instanceName) {
        for (IPageLifeCycleManager.IStartAndStopListener listener : sListeners) {
            listener.onPageLifeStopped(pageClass, instanceName);
        }
    }
}
