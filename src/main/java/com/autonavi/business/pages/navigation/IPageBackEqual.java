package com.autonavi.business.pages.navigation;

import com.autonavi.foundation.common.IPageContext;

/**
 * Whether a page is the one a caller scheme names.
 */
public interface IPageBackEqual {

    boolean isEqual(String caller, IPageContext pageContext);
}
