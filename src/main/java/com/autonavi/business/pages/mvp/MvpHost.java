/*
 * Gives the page context of a page-stack entry; AMapPageUtil uses it to reach the page on top.
 */
package com.autonavi.business.pages.mvp;

import com.autonavi.foundation.common.IPageContext;

public interface MvpHost {

    IPageContext getPageContext();
}
