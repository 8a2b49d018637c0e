/*
 * Navigates back through the page stack returned by AMapPageUtil. backTo and backBefore walk that
 * stack from the top and use an IPageBackEqual to pick a target page. They can hand a result to a
 * page that is about to be left, then restart the target class with FLAG_BACK and the number of
 * pages scanned. isAjx3PageEqual and getAjxPath are matching helpers for AJX3 pages and their
 * URLs.
 */
package com.autonavi.business.pages.navigation;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3PageInterface;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 类描述：Page回退处理逻辑
 */
class PageBackUtil {

    private static final String TAG = "PageBackImpl";

    /**
     * Resolves a scheme through the IPageManifest service; an unknown scheme is logged and null is
     * still returned.
     */
    public static final Class findClassByScheme(String scheme) {
        Class clazz = AMapServiceManager.getService(IPageManifest.class).getPage(scheme);
        if (clazz == null) {
            Logs.e(TAG, "不存在Action为：" + scheme + "的Page");
        }
        return clazz;
    }

    /**
     * 返回到之前的Page之类的方法,
     *
     * @param context 基准Page
     * @param action  目标Page，回退到到的Page
     * @param type    回退带返回值的类型
     * @param bundle  目标Page回退的返回值
     * @param equal   目标Page须要满足的特定条件
     * @return 是否找到目标Page并回退
     */
    public static boolean backTo(IPageContext context,
                                 String action, Page.ResultType type,
                                 PageBundle bundle, IPageBackEqual equal) {
        boolean backToSuccess = false;
        if (TextUtils.isEmpty(action) || context == null) {
            return false;
        }
        ArrayList<IPageController> pagesStacks = AMapPageUtil.getPagesStacks();

        if (pagesStacks == null) {
            return false;
        }
        int index = 0;
        Class backClass = null;
        IPageContext backPageContext = null;
        // Walks from the last element (top of the stack) downward, casting every entry to MvpHost;
        // index counts each visited page including the matched one, so for a stack [A, B, C] where
        // B matches, index ends at 2 and C is the page that receives the result.
        for (int position = pagesStacks.size() - 1; position >= 0; position--) {
            index++;
            IPageContext pageContext = ((MvpHost) pagesStacks.get(position)).getPageContext();
            // A null equal never matches, so the whole call then returns false.
            if (equal != null &&
                    equal.isEqual(action, pageContext) == true) {
                backClass = pageContext.getClass();
                break;//符合条件的 ,找到需要回退到的Page
            }
            // 记录目标Page之上的Page，由它给目标Page传值
            backPageContext = pageContext;
        }
        // If the top page itself matches, no page lies above it, so backPageContext stays null and
        // no result is set, though the page is still restarted.
        if (backClass != null) {
            // 退回传值
            if (type != null && backPageContext != null) {
                backPageContext.setResult(type, bundle);
            }
            PageBundle options = new PageBundle();
            // FLAG_BACK and the scanned count are passed together to setFlags.
            options.setFlags(PageBundle.FLAG_BACK, index);
            context.startPage(backClass, options);
            backToSuccess = true;
        }
        return backToSuccess;
    }

    /**
     * 返回到目标Page的前一个Page
     *
     * @param context   基准page
     * @param action    目标page的key
     * @param type      回退带返回值的类型
     * @param bundle    回退的返回值
     * @param equal     目标page的条件
     * @return 是否找到目标Page并回退
     */
    public static boolean backBefore(IPageContext context, String action, Page.ResultType type, PageBundle bundle, IPageBackEqual equal) {
        boolean backToSuccess = false;
        if (TextUtils.isEmpty(action) || context == null) {
            return false;
        }
        ArrayList<IPageController> pagesStacks = AMapPageUtil.getPagesStacks();

        if (pagesStacks == null) {
            return false;
        }
        int index = 0;
        Class backClass = null;
        IPageContext backPageContext = null;
        // Same top-down walk, but here backPageContext holds the page under test, so after a match
        // the matched page itself receives the result.
        for (int position = pagesStacks.size() - 1; position >= 0; position--) {
            index++;
            backPageContext = ((MvpHost) pagesStacks.get(position)).getPageContext();
            if (equal != null &&
                    equal.isEqual(action, backPageContext) == true) {
                // A match at position 0 has no page below it, so the loop runs out with no target
                // and false is returned; otherwise index takes one more step to include the page
                // below, e.g. [A, B, C] with B matching gives index 2 then 3 and A's class is
                // started.
                if (position > 0) {
                    index++;
                    backClass = ((MvpHost) pagesStacks.get(position - 1)).getPageContext().getClass();
                    break;
                }
            }
        }
        if (backClass != null) {
            // 退回传值
            if (backPageContext != null && type != null) {
                backPageContext.setResult(type, bundle);
            }
            PageBundle options = new PageBundle();
            options.setFlags(PageBundle.FLAG_BACK, index);
            Logs.d("AmapPage", "startPage index=" + index);
            context.startPage(backClass, options);
            backToSuccess = true;
        }
        return backToSuccess;
    }

    /**
     * Compares only the identifiers that are given: with both non-empty, both must equal the
     * page's values; with one empty, only the other is compared; both empty, or a context that is
     * not an Ajx3PageInterface, yields false.
     */
    final static boolean isAjx3PageEqual(@NonNull IPageContext context, String url, String pageId) {
        if (context instanceof Ajx3PageInterface) {
            Ajx3PageInterface pageInterface = (Ajx3PageInterface) context;
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(pageId)) {
                // 两者都不为空
                if (pageId.equals(pageInterface.getAjxPageId()) &&
                        url.equals(pageInterface.getAjx3Url())) { // ajx3相等
                    return true;
                }
            } else if (!TextUtils.isEmpty(pageId) && TextUtils.isEmpty(url)) {
                // url为空，pageid不为空
                if (pageId.equals(pageInterface.getAjxPageId())) { // ajx3相等,只判断pageid
                    return true;
                }
            } else if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(pageId)) {
                // pageId为空，url不为空
                if (url.equals(pageInterface.getAjx3Url())) { // ajx3相等,只判断url
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cuts the AJX scheme head off, splits the rest on '&' and URL-decodes the value of the first
     * item starting with path=; for head + "a=1&path=x%2Fy" the result is "x/y".
     */
    static String getAjxPath(String url) {
        if (url == null) {
            return null;
        }
        String pageName = null;
        if (url.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
            int len = PageBackScheme.AJX_SCHEME_HEAD.length();
            // A URL equal to the head alone, one without the head, or one with no path= item gives
            // null, while an empty path= value is returned as an empty string.
            if (url.length() > len) {
                String params = url.substring(len);
                if (params == null) {
                    return pageName;
                }
                String[] items = params.split("&");
                if (items == null || items.length <= 0) {
                    return pageName;
                }
                for (String id : items) {
                    if (id.startsWith("path=")) {
                        pageName = id.substring("path=".length());
                        break;
                    }
                }
            }
        }
        return !TextUtils.isEmpty(pageName) ? URLDecoder.decode(pageName) : pageName;
    }
}
