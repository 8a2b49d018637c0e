package com.autonavi.business.pages.navigation;

import com.autonavi.foundation.common.IPageContext;

/**
 * Compares a native caller scheme with a page: they match when the page manifest gives the page's
 * class for the scheme.
 */
public class PageBackNativeEqual implements IPageBackEqual {
    @Override
    public boolean isEqual(String caller, IPageContext pageContext) {
        return pageContext != null && PageBackUtil.findClassByScheme(caller) == pageContext.getClass();
    }
}
