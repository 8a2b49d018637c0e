/*
 * Navigates back through the page stack to the first of several caller schemes that matches a
 * page, optionally handing a result to a page being left and then launching another scheme. Each
 * caller scheme is first swapped for its ajx form if PageBackScheme registers one. Ajx schemes are
 * matched by PageBackAjx3Equal and others by PageBackNativeEqual. The back and backBefore methods
 * delegate to PageBackUtil. The two AndStart methods walk the stack from
 * AMapPageUtil.getPagesStacks themselves for ajx schemes, then launch the start scheme only when
 * its path differs from the reached caller's path.
 */
package com.autonavi.business.pages.navigation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.ArrayList;
import java.util.List;

public class PageBackImpl implements IPageBack {
    @Override
    public boolean back(List<String> caller, IPageContext pageContext) {
        boolean ret = false;
        // A null context or a null or empty caller list returns false without navigating. Callers
        // are tried in list order, and the loop stops at the first one that succeeds, so earlier
        // entries take priority; empty entries are skipped.
        if (!(pageContext == null || caller == null || caller.size() <= 0)) {
            for (String nativeScheme : caller) {
                if (!TextUtils.isEmpty(nativeScheme)) {
                    // A native scheme registered in PageBackScheme is replaced by its ajx form,
                    // and any other scheme is used as given.
                    String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(nativeScheme);
                    if (ajxScheme == null) {
                        ajxScheme = nativeScheme;
                    }
                    // The ajx head decides which matcher PageBackUtil uses to find the target
                    // page.
                    if (ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                        ret = PageBackUtil.backTo(pageContext, ajxScheme, null, null, new PageBackAjx3Equal());
                    } else {
                        ret = PageBackUtil.backTo(pageContext, ajxScheme, null, null, new PageBackNativeEqual());
                    }
                }
                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * This does the same search and fallback as back, but each attempt goes through
     * PageBackUtil.backBefore instead of backTo.
     */
    @Override
    public boolean backBefore(List<String> caller, IPageContext pageContext) {
        boolean ret = false;
        if (!(pageContext == null || caller == null || caller.size() <= 0)) {
            for (String nativeScheme : caller) {
                if (!TextUtils.isEmpty(nativeScheme)) {
                    String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(nativeScheme);
                    if (ajxScheme == null) {
                        ajxScheme = nativeScheme;
                    }
                    if (ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                        ret = PageBackUtil.backBefore(pageContext, ajxScheme, null, null, new PageBackAjx3Equal());
                    } else {
                        ret = PageBackUtil.backBefore(pageContext, ajxScheme, null, null, new PageBackNativeEqual());
                    }
                }
                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * This is the same as the two-argument back, except that result and resultData are passed to
     * PageBackUtil.backTo instead of null.
     */
    @Override
    public boolean back(List<String> caller, IPageContext pageContext, Page.ResultType result, PageBundle resultData) {
        boolean ret = false;
        if (!(pageContext == null || caller == null || caller.size() <= 0)) {
            for (String nativeScheme : caller) {
                if (!TextUtils.isEmpty(nativeScheme)) {
                    String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(nativeScheme);
                    if (ajxScheme == null) {
                        ajxScheme = nativeScheme;
                    }
                    if (ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                        ret = PageBackUtil.backTo(pageContext, ajxScheme, result, resultData, new PageBackAjx3Equal());
                    } else {
                        ret = PageBackUtil.backTo(pageContext, ajxScheme, result, resultData, new PageBackNativeEqual());
                    }
                }
                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * This is the same as the two-argument backBefore, except that result and resultData are
     * forwarded to PageBackUtil.backBefore.
     */
    @Override
    public boolean backBefore(List<String> caller, IPageContext pageContext, Page.ResultType result, PageBundle resultData) {
        boolean ret = false;
        if (!(pageContext == null || caller == null || caller.size() <= 0)) {
            for (String nativeScheme : caller) {
                if (!TextUtils.isEmpty(nativeScheme)) {
                    String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(nativeScheme);
                    if (ajxScheme == null) {
                        ajxScheme = nativeScheme;
                    }
                    if (ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                        ret = PageBackUtil.backBefore(pageContext, ajxScheme, result, resultData, new PageBackAjx3Equal());
                    } else {
                        ret = PageBackUtil.backBefore(pageContext, ajxScheme, result, resultData, new PageBackNativeEqual());
                    }
                }
                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns to the first caller page found and, only if that succeeded, launches scheme unless
     * its path equals the path of the caller that was reached. Returns whether a back navigation
     * happened.
     */
    @Override
    public boolean backAndStart(List<String> caller, IPageContext pageContext, Page.ResultType result, PageBundle resultData, String scheme) {
        String backPath = null;
        String startPath = null;
        if (pageContext == null || caller == null || caller.size() <= 0) {
            return false;
        }
        boolean ret = false;
        IPageContext backContext = null;
        for (String nativeScheme : caller) {
            if (!TextUtils.isEmpty(nativeScheme)) {
                String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(nativeScheme);
                if (ajxScheme == null) {
                    ajxScheme = nativeScheme;
                }
                if (ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                    if (TextUtils.isEmpty(ajxScheme)) {
                        return false;
                    }
                    if (pageContext == null) {
                        return false;
                    }
                    int i;
                    IPageContext preContext;
                    PageBackAjx3Equal pageBackAjx3Equal = new PageBackAjx3Equal();
                    // Ajx callers are resolved here instead of through PageBackUtil. The top page
                    // is at the last index, and each entry is cast to MvpHost, so any other
                    // controller type throws ClassCastException. A null stack ends the whole call
                    // with false.
                    ArrayList<IPageController> pageControllers = AMapPageUtil.getPagesStacks();
                    if (pageControllers == null) {
                        return false;
                    }
                    Class cls = null;
                    i = pageControllers.size() - 1;
                    int backSize = 0;
                    preContext = null;
                    // walk the stack from the top until the target page is found
                    while (i >= 0) {
                        // For a stack A, B, C with C on top and A matching, C and B give backSize
                        // 1 and 2, and A gives 3 and becomes the target. preContext ends as B, the
                        // page directly above A.
                        backSize++;
                        MvpHost host = (MvpHost) pageControllers.get(i);
                        IPageContext context = host.getPageContext();
                        if (!pageBackAjx3Equal.isEqual(ajxScheme, context)) {
                            i--;
                            preContext = context;
                        } else {
                            cls = context.getClass();
                            backContext = context;
                            break;
                        }
                    }
                    // cls stays null when no page matches. In that case ret stays false and the
                    // next caller scheme is tried.
                    if (cls != null) {
                        // The page directly above the target receives the result. When the top
                        // page itself matches, preContext is null and no result is set.
                        if (!(preContext == null || result == null)) {
                            preContext.setResult(result, resultData);
                        }
                        PageBundle bundle = new PageBundle();
                        // The flag carries how many pages were counted, including the target, and
                        // the target's class is started with it through the current context.
                        bundle.setFlags(PageBundle.FLAG_BACK, backSize);
                        pageContext.startPage(cls, bundle);
                        ret = true;
                    }
                    // backPath is set even when nothing matched, but it only affects the outcome
                    // once ret is true.
                    backPath = PageBackUtil.getAjxPath(ajxScheme);
                    if (ret) {
                        break;
                    }
                } else {
                    ret = PageBackUtil.backTo(pageContext, ajxScheme, result, resultData, new PageBackNativeEqual());
                    String[] strs = ajxScheme.split("\\?");
                    if (strs != null && strs.length > 0) {
                        backPath = strs[0];
                    }
                    if (ret) {
                        break;
                    }
                }
            }
        }
        boolean isSame = false;
        if (!TextUtils.isEmpty(scheme) ) {
            if (scheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                startPath = PageBackUtil.getAjxPath(scheme);
            } else {
                String[] temps = scheme.split("\\?");
                if (temps != null && temps.length > 0) {
                    startPath = temps[0];
                }
            }
            // isSame holds only when both paths are non-empty and equal; then scheme is not
            // launched, because the back navigation already reached a page with that path.
            if (!(TextUtils.isEmpty(startPath) || TextUtils.isEmpty(backPath) || !backPath.equals(startPath))) {
                isSame = true;
            }
        }
        // Nothing is started unless a back navigation succeeded and scheme is non-empty.
        if (ret && !isSame && !TextUtils.isEmpty(scheme)) {
            // An ajx scheme is opened as an Ajx3Page from the page reached on the stack, using its
            // path and data query values. backContext is only set by the ajx branch, so after a
            // native back the scheme falls through to the intent below.
            if (scheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && backContext != null) {
                Uri hybridUri = Uri.parse(scheme);
                String hybridPath = hybridUri.getQueryParameter("path");
                String hybridJsData = hybridUri.getQueryParameter("data");
                String bv = hybridUri.getQueryParameter("__bv__");
                if (!TextUtils.isEmpty(bv)) {
                    // A __bv__ value is appended to the path, so path p and __bv__ 2 give the url
                    // p&__bv__=2.
                    hybridPath = hybridPath + "&__bv__=" + bv;
                }
                PageBundle startBundle = new PageBundle();
                startBundle.putString("url", hybridPath);
                startBundle.putObject("jsData", hybridJsData);
                backContext.startPageForResult(Ajx3Page.class, startBundle, -1);
                return true;
            }
            // Other schemes, and ajx schemes without a backContext, are set as intent data and
            // handed to DoNotUseTool.startScheme.
            Intent intent = new Intent();
            intent.setData(Uri.parse(scheme));
            DoNotUseTool.startScheme(intent);
        }
        return ret;
    }

    /**
     * Works like backAndStart, but the destination is the page just below the first match, so the
     * matched page is left as well.
     */
    @Override
    public boolean backBeforeAndStart(List<String> caller, IPageContext pageContext, Page.ResultType result, PageBundle resultData, String scheme) {
        IPageContext backContext = null;
        String backPath = null;
        String startPath = null;
        if (pageContext == null || caller == null || caller.size() <= 0) {
            return false;
        }
        boolean ret = false;
        for (String nativeScheme : caller) {
            if (!TextUtils.isEmpty(nativeScheme)) {
                String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(nativeScheme);
                if (ajxScheme == null) {
                    ajxScheme = nativeScheme;
                }
                if (ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                    int i;
                    IPageContext context;
                    PageBackAjx3Equal pageBackAjx3Equal = new PageBackAjx3Equal();
                    ArrayList<IPageController> pageControllers = AMapPageUtil.getPagesStacks();
                    if (pageControllers == null) {
                        return false;
                    }
                    Class cls = null;
                    i = pageControllers.size() - 1;
                    IPageContext currentContext = null;
                    int backSize = 0;
                    // walk the stack from the top; the target is the page just below the matching one
                    while (i >= 0) {
                        backSize++;
                        context = ((MvpHost) pageControllers.get(i)).getPageContext();
                        currentContext = context;
                        if (!pageBackAjx3Equal.isEqual(ajxScheme, context) || i <= 0) {
                            i--;
                        } else {
                            backSize++;
                            i--;
                            backContext = ((MvpHost) pageControllers.get(i)).getPageContext();
                            cls = backContext.getClass();
                            break;
                        }
                    }
                    if (cls != null) {
                        // Here currentContext is the matched page, directly above the destination,
                        // so it receives the result.
                        if (!(currentContext == null || result == null)) {
                            currentContext.setResult(result, resultData);
                        }
                        PageBundle bundle = new PageBundle();
                        bundle.setFlags(PageBundle.FLAG_BACK, backSize);
                        pageContext.startPage(cls, bundle);
                        ret = true;
                    }
                    // backPath is the matched caller's path, not the destination's, and it is what
                    // scheme is compared with below.
                    backPath = PageBackUtil.getAjxPath(ajxScheme);
                    if (ret) {
                        break;
                    }
                } else {
                    // Native callers use PageBackUtil.backBefore, so backContext stays null and an
                    // ajx start scheme falls back to the intent dispatch.
                    ret = PageBackUtil.backBefore(pageContext, ajxScheme, result, resultData, new PageBackNativeEqual());
                    String[] strs = ajxScheme.split("\\?");
                    if (strs != null && strs.length > 0) {
                        backPath = strs[0];
                    }
                    if (ret) {
                        break;
                    }
                }
            }
        }
        boolean isSame = false;
        if (!TextUtils.isEmpty(scheme) ) {
            if (scheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                startPath = PageBackUtil.getAjxPath(scheme);
            } else {
                String[] temps = scheme.split("\\?");
                if (temps != null && temps.length > 0) {
                    startPath = temps[0];
                }
            }
            if (!(TextUtils.isEmpty(startPath) || TextUtils.isEmpty(backPath) || !backPath.equals(startPath))) {
                isSame = true;
            }
        }
        // Uses the same start logic as backAndStart: an ajx scheme opens an Ajx3Page from the
        // destination and returns true, and any other scheme goes to DoNotUseTool.startScheme.
        if (ret && !isSame && !TextUtils.isEmpty(scheme)) {
            if (scheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && backContext != null) {
                Uri hybridUri = Uri.parse(scheme);
                String hybridPath = hybridUri.getQueryParameter("path");
                String hybridJsData = hybridUri.getQueryParameter("data");
                String bv = hybridUri.getQueryParameter("__bv__");
                if (!TextUtils.isEmpty(bv)) {
                    hybridPath = hybridPath + "&__bv__=" + bv;
                }
                PageBundle startBundle = new PageBundle();
                startBundle.putString("url", hybridPath);
                startBundle.putObject("jsData", hybridJsData);
                backContext.startPageForResult(Ajx3Page.class, startBundle, -1);
                return true;
            }
            Intent intent = new Intent();
            intent.setData(Uri.parse(scheme));
            DoNotUseTool.startScheme(intent);
        }
        return ret;
    }
}
