/*
 * Bridges JavaScript calls from an Ajx3 page, exported under the module name "sctx", to a native
 * OnOrderStateChangeListener that hosting code installs. Most exported methods parse their string
 * or JSON arguments, convert types or units, and forward the result to the listener; they do
 * nothing when no listener is set. The JS order-status callback is kept in a field, so it reaches
 * the listener whichever of the two is registered first. Navigation state is read from the top
 * activity, not from the listener. Destroying the module clears both JS callbacks on the listener
 * and drops it.
 */
package com.autonavi.business.sctx;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapRouteActivity;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.minimap.ajx3.util.DimensionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocationDispatcher;

@AjxModule("sctx")
public class ModuleSCTX extends AbstractModule {

    public static final  String  MODULE_NAME                   = "sctx";


    /**
     * Last callback passed to setOrderStatusCallback. It is kept so that a listener installed
     * later through setOrderStateChangeListener still receives it.
     */
    private JsFunctionCallback mOrderStatusJsFunctionCallback;

    /**
     * 订单变化
     */
    public  OnOrderStateChangeListener mOnOrderStateChangeListener;


    public ModuleSCTX(IAjxContext context) {
        super(context);
    }

    /**
     * Replaces the listener; passing null turns every listener-forwarding method into a no-op. If
     * JS already registered its order-status callback, the new listener gets it immediately.
     */
    public void setOrderStateChangeListener(OnOrderStateChangeListener l){
        mOnOrderStateChangeListener = l;

        if(mOrderStatusJsFunctionCallback != null
                && mOnOrderStateChangeListener != null){
            mOnOrderStateChangeListener.setAjxOrderStatusCallback(mOrderStatusJsFunctionCallback);
        }
    }

    /**
     * A change is forwarded only when both strings are non-empty and orderId equals the listener's
     * current order ID, so updates for another order are dropped.
     */
    @AjxMethod("setOrderState")
    public void setOrderState(String orderId, String state) {
        LocationDispatcher.begin();
        new StringBuilder("ModuleSCTX.setOrderState(").append(orderId)
                .append(",").append(state).append(") mOnOrderStateChangeListener:")
                .append(mOnOrderStateChangeListener);
        getContext().getJsPath();
        LocationDispatcher.end();
        if (this.mOnOrderStateChangeListener == null) {
            return;
        }

        if(!TextUtils.isEmpty(orderId)
                && !TextUtils.isEmpty(state)) {
            //判断是否是同一个订单
            if(!orderId.equals(mOnOrderStateChangeListener.getOrderId())){
                LocationDispatcher.begin();
                new StringBuilder("mOnOrderStateChangeListener.getOrderId():").append(mOnOrderStateChangeListener.getOrderId());
                LocationDispatcher.end();
                return;
            }
            // The state arrives as a numeric string, is parsed as a double and then truncated,
            // e.g. "3.0" gives 3. A non-numeric string makes parseDouble throw
            // NumberFormatException, which is not caught here.
            double stateValue = Double.parseDouble(state);
            mOnOrderStateChangeListener.onAjxOrderStateChange((int)stateValue);
        }
    }

    /**
     * 显示司机到达信息
     */
    @AjxMethod("setDriverArriveTime")
    public void setDriverArriveTime(long arriveTime){
        // The arrival time is passed on unchanged.
        if (this.mOnOrderStateChangeListener == null) {
            return;
        }
        mOnOrderStateChangeListener.onDriverArrive(arriveTime);
    }

    /**
     * 启动导航
     */
    @AjxMethod("startNavi")
    public void startNavi(final JsFunctionCallback jsFunctionCallback) {
        if (mOnOrderStateChangeListener != null) {
            mOnOrderStateChangeListener.startNavi(jsFunctionCallback);
        }
    }

    /**
     * 结束导航
     */
    @AjxMethod("stopNavi")
    public void stopNavi() {
        // Exits only when the route activity is on top. It calls the navigation page directly
        // rather than the listener's stopNavi.
        if (isInNavi()) {
            AmapNaviPage.getInstance().exitRouteActivity();
        }
    }

    /**
     * 是否是导航态
     */
    @AjxMethod(value = "isInNavi", invokeMode = "sync")
    public boolean isInNavi() {
        // Navigation counts as active only while an AmapRouteActivity is the top activity. Any
        // other activity, or a null one, gives false.
        if (AMapAppGlobal.getTopActivity() instanceof AmapRouteActivity) {
            return true;
        }
        return false;
    }

    /**
     * 车前车后视图和concur模式
     */
    @AjxMethod("routePreview")
    public void routePreview(String jsonStr) {
        if (this.mOnOrderStateChangeListener == null) {
            return;
        }
        JSONObject jsonObject;
        try {
            // Each offset missing from the JSON defaults to 0. The value is converted from the JS
            // standard unit to pixels and truncated to int. Malformed JSON is printed and the
            // listener is not called.
            jsonObject = new JSONObject(jsonStr);
            int leftOffSet = (int) DimensionUtils.standardUnitToPixelPrecise((float) jsonObject.optDouble("leftOffSet", 0));
            int topOffSet = (int) DimensionUtils.standardUnitToPixelPrecise((float) jsonObject.optDouble("topOffSet", 0));
            int rigthOffSet = (int) DimensionUtils.standardUnitToPixelPrecise((float) jsonObject.optDouble("rightOffSet", 0));
            int bottomOffSet = (int) DimensionUtils.standardUnitToPixelPrecise((float) jsonObject.optDouble("bottomOffSet", 0));
            mOnOrderStateChangeListener.onRoutePreview(leftOffSet, topOffSet, rigthOffSet, bottomOffSet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化订单
     */
    @AjxMethod("initOrder")
    public void initOrderInfo(String jsonStr) {
        // Does not go through the listener. The JSON is handed to the current page only when that
        // page is an Ajx3Page; otherwise the call is ignored.
        IPageContext currentPage = AMapPageUtil.getPageContext();
        if (currentPage instanceof Ajx3Page) {
            Ajx3Page page = (Ajx3Page) currentPage;
            page.initOrder(getContext(), jsonStr);
        }
    }

    /**
     * 更新订单   只有直接修改价格
     */
    @AjxMethod("updateOrder")
    public void updateOrderInfo(String jsonStr){
        LocationDispatcher.begin();
        new StringBuilder("ModuleSCTX.updateOrder jsonStr:").append(jsonStr)
                .append(" mOnOrderStateChangeListener:").append(mOnOrderStateChangeListener);
        LocationDispatcher.end();
        if(TextUtils.isEmpty(jsonStr)){
            return;
        }

        try {
            // A missing price makes optDouble return NaN, and a missing orderId gives an empty
            // string. Both are passed on as they are, with no comparison against the listener's
            // order ID.
            JSONObject json = new JSONObject(jsonStr);
            String orderId = json.optString("orderId");
            double price = json.optDouble("price");
            if(mOnOrderStateChangeListener != null){
                mOnOrderStateChangeListener.updatOrderePrice(orderId,price);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新途经点
     */
    @AjxMethod("setOrderVia")
    public void setOrderVia(String orderId,String jsonStr){
        LocationDispatcher.begin();
        new StringBuilder("ModuleSCTX.setOrderVia jsonStr:").append(jsonStr)
                .append(" mOnOrderStateChangeListener:").append(mOnOrderStateChangeListener);
        LocationDispatcher.end();
        if(TextUtils.isEmpty(jsonStr)){
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            // The JSON gives lon before lat, while LatLng takes lat first. A missing coordinate
            // comes back from optDouble as NaN and goes into the point unchanged.
            double lon = json.optDouble("lon");
            double lat = json.optDouble("lat");
            String icon = json.optString("icon");
            if(mOnOrderStateChangeListener != null){
                mOnOrderStateChangeListener.updateWayPoint(new LatLng(lat,lon),icon);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *设置订单状态回调方法 注册事件
     */
    @AjxMethod("addEventListener")
    public void addEventListener(String jsonStr,final JsFunctionCallback jsFunctionCallback){
        LocationDispatcher.begin();
        new StringBuilder("ModuleSCTX.addEventListener jsonStr:").append(jsonStr)
                .append(" mOnOrderStateChangeListener:").append(mOnOrderStateChangeListener);
        LocationDispatcher.end();
        if(TextUtils.isEmpty(jsonStr)){
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            // -1 stands for a missing or non-numeric type, and then nothing is registered.
            int type = json.optInt("type",-1);
            if(type == -1){
                return ;
            }
            if(mOnOrderStateChangeListener != null){
                mOnOrderStateChangeListener.addEventListener(type,jsFunctionCallback);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 注册监听平行路回调
     */
    @AjxMethod("setParallelRoadCallback")
    public void setNaviParallelRoadCallback(final JsFunctionCallback jsFunctionCallback){
        if(mOnOrderStateChangeListener != null){
            mOnOrderStateChangeListener.setNaviParallelRoadCallback(jsFunctionCallback);
        }
    }

    /**
     * 切换平行路
     */
    @AjxMethod("switchParallelRoad")
    public void switchParallelRoad(double changeType){
        // The cast truncates the JS number, e.g. 1.9 becomes 1.
        int type = (int) changeType;
        if(mOnOrderStateChangeListener != null){
            mOnOrderStateChangeListener.switchParallelRoad(type);
        }
    }

    /**
     * 设置订单状态回调事件
     */
    @AjxMethod("setOrderStatusCallback")
    public void setAjxOrderStatusCallback(final JsFunctionCallback jsFunctionCallback){
        // Stored even when no listener is set yet, so setOrderStateChangeListener can pass it on
        // later.
        this.mOrderStatusJsFunctionCallback = jsFunctionCallback;
        if(mOnOrderStateChangeListener != null){
            mOnOrderStateChangeListener.setAjxOrderStatusCallback(jsFunctionCallback);
        }
    }


    @Override
    public void onModuleDestroy() {
        super.onModuleDestroy();
        // Clears the parallel-road and order-status callbacks on the listener before dropping it,
        // so the listener stops holding callbacks of this destroyed context.
        if(mOnOrderStateChangeListener != null){
            mOnOrderStateChangeListener.setNaviParallelRoadCallback(null);
            mOnOrderStateChangeListener.setAjxOrderStatusCallback(null);
            mOnOrderStateChangeListener = null;
        }
    }
}
