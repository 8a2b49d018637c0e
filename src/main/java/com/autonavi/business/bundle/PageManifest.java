package com.autonavi.business.bundle;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.bundle.inter.IPageManifest;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's page manifest: the page class for each scheme that opens a page, looked up without the
 * scheme's query. The application registers it as the IPageManifest service.
 */
public class PageManifest implements IPageManifest {
    private final Map<String, Class<?>> mPages = new HashMap<>();

    public PageManifest() {
        // ajx schemes ("xkxyyd://ajx?path=...") open their JS page in an Ajx3Page
        mPages.put("xkxyyd://ajx", Ajx3Page.class);
    }

    @Override
    public Class<?> getPage(String scheme) {
        return scheme == null ? null : mPages.get(scheme.split("\\?")[0]);
    }
}
