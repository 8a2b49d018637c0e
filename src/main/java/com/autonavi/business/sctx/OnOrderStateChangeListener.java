/*
 * Native side of the sctx bridge. ModuleSCTX forwards JS calls to these methods, passing order
 * state, prices, way points, pixel map offsets and JS callbacks. ModuleSCTX uses getOrderId to
 * drop state updates meant for other orders.
 */
package com.autonavi.business.sctx;

import com.amap.api.maps.model.LatLng;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

/**
 * Implementations receive JsFunctionCallback objects to keep and invoke later. ModuleSCTX passes
 * null to both setters when it is destroyed.
 */
public  interface OnOrderStateChangeListener {

    /**
     * 创建订单
     */
    void onOrderCreate();
    /**
     * 服务开始
     */
    void onStartService();
    /**
     * 乘客上车
     */
    void onPickup();
    /**
     * 等待
     */
    void onWaiting();
    /**
     * 订单完成
     */
    void onComplete();

    /**
     * 清除路线
     */
    void onRouteClear();


    /**
     * 开始导航
     */
    void startNavi(final JsFunctionCallback jsFunctionCallback);
    /**
     * 停止导航
     */
    void stopNavi();

    /**
     * 是否在导航态
     */
    boolean isInNavi();

    /**
     * 司机到达
     */
    void onDriverArrive(long arriveTime);

    /**
     * 车前车后视图
     */
    void onRoutePreview(int leftOffSet,
                        int topOffSet,
                        int rigthOffSet,
                        int bottomOffSet);

    /**
     * 当前订单ID，用于判断是否为同一订单
     */
    String getOrderId();

    /**
     * 价格变化
     */
    void updatOrderePrice(String orderId ,double newPrice);

    /**
     * 更新途经点
     */
    void updateWayPoint(LatLng position,String icon);

    /**
     * 设置订单状态事件回调
     */
    void setAjxOrderStatusCallback(final JsFunctionCallback jsFunctionCallback);

    /**
     * 注册事件监听
     */
    void addEventListener(int type,final JsFunctionCallback jsFunctionCallback);

    /**
     * 注册监听平行路回调
     */
    void setNaviParallelRoadCallback(final JsFunctionCallback jsFunctionCallback);

    /**
     * 切换平行路
     */
    void switchParallelRoad(int type);

    /**
     * 当订单状态发送变化时候的回调方法
     */
    void onAjxOrderStateChange(int orderState);
}
