package com.autonavi.business.pages.fragmentcontainer.page.utils;

import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.foundation.common.IPageContext;

import java.util.ArrayList;

/**
 * The page stack, top last, and the page on top.
 */
public class AMapPageUtil {
    private static final ArrayList<IPageController> sPagesStacks = new ArrayList<>();

    public static ArrayList<IPageController> getPagesStacks() {
        return sPagesStacks;
    }

    /**
     * The page on top, or null when no page is open.
     */
    public static IPageContext getPageContext() {
        return sPagesStacks.isEmpty() ? null : ((MvpHost) sPagesStacks.get(sPagesStacks.size() - 1)).getPageContext();
    }
}
