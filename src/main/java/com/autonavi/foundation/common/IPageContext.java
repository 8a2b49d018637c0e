package com.autonavi.foundation.common;

/**
 * A page as other code sees it: it opens pages on top of itself and hands a result to the page
 * below it when it closes.
 */
public interface IPageContext {

    void startPage(Class<?> pageClass, PageBundle bundle);

    void startPageForResult(Class<?> pageClass, PageBundle bundle, int requestCode);

    void setResult(Page.ResultType resultType, PageBundle resultData);
}
