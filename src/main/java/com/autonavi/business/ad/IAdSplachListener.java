package com.autonavi.business.ad;

/**
 * The splash's host: told once when the splash is over and the app goes on.
 */
public interface IAdSplachListener {
    void startApp();
}
