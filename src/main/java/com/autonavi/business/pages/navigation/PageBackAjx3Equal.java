/*
 * Decides whether a page context is the ajx page named by a caller scheme: it reads the path and
 * pageid values from the scheme's query, URL-decodes them and passes both to
 * PageBackUtil.isAjx3PageEqual.
 */
package com.autonavi.business.pages.navigation;

import android.text.TextUtils;

import com.autonavi.foundation.common.IPageContext;

import java.net.URLDecoder;

public class PageBackAjx3Equal implements IPageBackEqual {
    @Override
    public boolean isEqual(String caller, IPageContext pageContext) {
        String pageUrl = null;
        String pageId = null;
        if (pageContext == null || TextUtils.isEmpty(caller)) {
            return false;
        }
        int index;
        // 13 is the length of AJX_SCHEME_HEAD, so the substring is the raw query. A caller without
        // that head leaves both values null, and they are still passed on.
        if (caller.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && caller.length() > 13) {
            String[] strs;
            String str = caller.substring(13);
            if (str == null) {
                return false;
            }
            strs = str.split("&");
            if (strs == null || strs.length <= 0) {
                return false;
            }
            index = 0;
            int len = strs.length;
            while (index < len) {
                str = strs[index];
                // Matching is by prefix, and a later duplicate overwrites an earlier one. For
                // example, path=a%2Fb&pageid=7 gives a%2Fb, decoded below to a/b, and 7.
                if (str.startsWith("path=")) {
                    pageUrl = str.substring(5);
                } else if (str.startsWith("pageid=")) {
                    pageId = str.substring(7);
                }
                index++;
            }
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            pageUrl = URLDecoder.decode(pageUrl);
        }
        if (!TextUtils.isEmpty(pageId)) {
            pageId = URLDecoder.decode(pageId);
        }
        return PageBackUtil.isAjx3PageEqual(pageContext, pageUrl, pageId);
    }
}
