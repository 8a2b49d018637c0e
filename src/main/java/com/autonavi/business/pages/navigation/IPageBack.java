/*
 * Declares six boolean return calls. Each takes the list of caller schemes and the current page
 * context. Four also take a result type and result data, and two of those take one more scheme
 * string. The two-argument back and backBefore carry no result at all.
 */
package com.autonavi.business.pages.navigation;

import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.List;

/**
 * Returns from a page to the page of one of its caller schemes (the service PageBackImpl).
 */
public interface IPageBack {

    boolean back(List<String> caller, IPageContext pageContext);

    boolean backBefore(List<String> caller, IPageContext pageContext);

    boolean back(List<String> caller, IPageContext pageContext, Page.ResultType result, PageBundle resultData);

    boolean backBefore(List<String> caller, IPageContext pageContext, Page.ResultType result, PageBundle resultData);

    boolean backAndStart(List<String> caller, IPageContext pageContext, Page.ResultType result, PageBundle resultData, String scheme);

    boolean backBeforeAndStart(List<String> caller, IPageContext pageContext, Page.ResultType result, PageBundle resultData, String scheme);
}
