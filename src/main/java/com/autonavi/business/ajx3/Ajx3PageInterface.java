package com.autonavi.business.ajx3;

/**
 * A page that hosts a JS page: its path and its page id.
 */
public interface Ajx3PageInterface {

    String getAjx3Url();

    String getAjxPageId();
}
