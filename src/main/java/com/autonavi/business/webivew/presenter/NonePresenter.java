package com.autonavi.business.webivew.presenter;

/**
 * The presenter of a page that needs none.
 */
public class NonePresenter {
}
