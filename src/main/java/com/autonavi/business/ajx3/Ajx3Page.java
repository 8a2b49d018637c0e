package com.autonavi.business.ajx3;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.sctx.DriverRouteManager;
import com.autonavi.business.sctx.ModuleSCTX;
import com.autonavi.business.sctx.PassengerRouteManager;
import com.autonavi.business.webivew.presenter.NonePresenter;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.common.R;

/**
 * The page of a JS page: its path comes as argument "url", its data as "jsData", and its page id,
 * when an ajx scheme names one, as "pageid". The JS page runtime is a stand-in, so the page shows
 * the path. It holds the map and the JS page's modules; the order that the JS page sets (initOrder)
 * is shared on the map by the driver's or the passenger's route manager, as the app's package type
 * says, until another order is set or the page closes.
 */
public class Ajx3Page extends AbstractBasePage<NonePresenter> implements Ajx3PageInterface {
    static {
        Ajx.getInstance().registerModule(ModuleSCTX.class);
    }

    private String mUrl;
    // handed to the JS page
    private Object mJsData;
    private AMap mMap;
    private AjxContext mAjxContext;
    private DriverRouteManager mDriverRouteManager;
    private PassengerRouteManager mPassengerRouteManager;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        setContentView(R.layout.ajx3_page);
        mUrl = getArguments().getString("url");
        mJsData = getArguments().getObject("jsData");
        ((TextView) findViewById(R.id.ajx3_url)).setText(mUrl);
        MapView mapView = new MapView(context);
        ((ViewGroup) findViewById(R.id.ajx3_url).getParent()).addView(mapView, 0);
        mMap = mapView.getMap();
        mAjxContext = Ajx.getInstance().createContext(context, mUrl);
    }

    /**
     * The JS page's order: the driver's app (package type 1) shares it as the driver, any other as
     * the passenger.
     */
    public void initOrder(IAjxContext context, String json) {
        destroyOrder();
        ModuleSCTX module = (ModuleSCTX) mAjxContext.getModule(ModuleSCTX.MODULE_NAME);
        if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
            mDriverRouteManager = new DriverRouteManager(context, mMap, json);
            module.setOrderStateChangeListener(mDriverRouteManager);
        } else {
            mPassengerRouteManager = new PassengerRouteManager(context, mMap, json);
            module.setOrderStateChangeListener(mPassengerRouteManager);
        }
    }

    private void destroyOrder() {
        if (mDriverRouteManager != null) {
            mDriverRouteManager.destroy();
            mDriverRouteManager = null;
        }
        if (mPassengerRouteManager != null) {
            mPassengerRouteManager.destroy();
            mPassengerRouteManager = null;
        }
    }

    @Override
    protected void onDestroy() {
        mAjxContext.destroy();
        destroyOrder();
    }

    public AMap getMap() {
        return mMap;
    }

    public AjxContext getAjxContext() {
        return mAjxContext;
    }

    @Override
    public String getAjx3Url() {
        return mUrl;
    }

    @Override
    public String getAjxPageId() {
        return getArguments().getString("pageid");
    }

    @Override
    protected NonePresenter createPresenter() {
        return new NonePresenter();
    }
}
