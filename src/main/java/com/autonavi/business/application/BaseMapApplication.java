/*
 * Sets up the map app when the process starts. onCreate stores the subclass's configuration and
 * registers the account, page manifest, page back and web view services with BundleServiceManager.
 * Only after that does it run the ALC and DumpCrash steps, in that order. getConfiguration returns
 * the stored value and is null before onCreate has run.
 */
package com.autonavi.business.application;

import com.autonavi.business.app.init.ALC;
import com.autonavi.business.app.init.DumpCrash;
import com.autonavi.business.app.init.Initialization;
import com.autonavi.business.bundle.PageManifest;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.navigation.IPageBack;
import com.autonavi.business.pages.navigation.PageBackImpl;
import com.autonavi.business.webivew.WebViewService;
import com.autonavi.business.webivew.api.IWebViewService;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.services.account.AccountServiceStub;
import com.autonavi.services.account.api.IAccountService;

/**
 * The map app's application: reads its configuration, then runs the start-up steps.
 */
public abstract class BaseMapApplication extends WingApplication {
    private ApplicationConfig mApplicationConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // The subclass is asked once, here; later getConfiguration calls return this field rather
        // than calling getApplicationConfig again.
        mApplicationConfig = getApplicationConfig();
        BundleServiceManager.getInstance().registerBundleService(IAccountService.class, new AccountServiceStub());
        BundleServiceManager.getInstance().registerBundleService(IPageManifest.class, new PageManifest());
        BundleServiceManager.getInstance().registerBundleService(IPageBack.class, new PageBackImpl());
        BundleServiceManager.getInstance().registerBundleService(IWebViewService.class, new WebViewService());
        Initialization.runAll(this, new ALC(), new DumpCrash());
    }

    /**
     * Immersive display stays off unless a subclass overrides this.
     */
    public boolean isSupportImmersive() {
        return false;
    }

    public abstract ApplicationConfig getApplicationConfig();

    /**
     * The configuration read when the application was created.
     */
    public ApplicationConfig getConfiguration() {
        return mApplicationConfig;
    }
}
