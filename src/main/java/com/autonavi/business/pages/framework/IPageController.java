package com.autonavi.business.pages.framework;

/**
 * An entry of the page stack (AMapPageUtil.getPagesStacks()).
 */
public interface IPageController {
}
