package com.autonavi.business.pages.fragmentcontainer.page;

/**
 * A page of the app: a screen shown in the page host activity.
 */
public interface IPage {
}
