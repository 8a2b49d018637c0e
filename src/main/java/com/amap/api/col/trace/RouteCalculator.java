/*
 * Requests driving or walking routes from the map route search service and hands results to a
 * RouteCallback. start marks the calculator as running and, depending on the order state in
 * PassengerRouteManager, searches from the current position to the pickup or destination point.
 * stop only clears the flag, so later drive results are dropped. Walk results are delivered
 * whether or not the calculator is running.
 */
package com.amap.api.col.trace;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import unnamed.PassengerRouteManager;

/**
 * 路径规划
 */
public class RouteCalculator {

    private PassengerRouteManager request;
    /**
     * Checked only by the drive handler. stop does not cancel a search that has already been sent.
     */
    private boolean running = false;
    private RouteCallback callback;
    private Context context;

    public interface RouteCallback {
        void onDriveRouteCalculated(DriveRouteResult result);

        void onWalkRouteCalculated(WalkRouteResult result);
    }

    public RouteCalculator(Context context, PassengerRouteManager request) {
        this.context = context;
        this.request = request;
    }

    /**
     * running is set before the search so the asynchronous drive result is not discarded.
     */
    public void start() {
        running = true;
        calculateFromRequest();
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    private void calculateFromRequest() {
        if (request == null) {
            return;
        }
        // A missing request or provider makes start a no-op apart from setting running.
        PassengerRouteManager.PositionProvider provider = request.positionProvider;
        if (provider == null) {
            return;
        }
        int status = request.orderState;
        // Read once per start. A null position or target makes calculateRoute return without
        // searching.
        LatLng startLatLng = provider.getCurrentPosition();
        // Only orderState 1 (to pickupPosition) and 3 (to destinationPosition) start a search, both in
        // drive mode. Other states do nothing.
        if (status == 1) {
            LatLng destLatLng = request.pickupPosition;
            calculateRoute(startLatLng, destLatLng, true);
        }

        if (status == 3) {
            LatLng destLatLng = request.destinationPosition;
            calculateRoute(startLatLng, destLatLng, true);
        }
    }

    /**
     * Creates a new RouteSearch per call, so overlapping calls each deliver their own result.
     * drive true sends a drive query and false sends a walk query. A null endpoint returns at once
     * with no callback.
     */
    public void calculateRoute(final LatLng startLatLng, LatLng endLatLng, final boolean drive) {
        if (startLatLng == null || endLatLng == null) {
            return;
        }
        if (DebugLog.enabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("calculateRoute ");
            sb.append(" startPosition:");
            sb.append(startLatLng);
            sb.append(" | endPosition:");
            sb.append(endLatLng);
            DebugLog.log(sb.toString());
        }
        final RouteSearch routeSearch = new RouteSearch(context);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(startLatLng.latitude, startLatLng.longitude),
                new LatLonPoint(endLatLng.latitude, endLatLng.longitude));
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
                //公交路径规划
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
                //驾车路径规划
                if (!running) {
                    return;
                }
                // Only rCode 1000 is passed on. Any other code is dropped without telling the
                // callback, unlike the walk handler.
                if (rCode == 1000) {
                    if (callback != null) {
                        callback.onDriveRouteCalculated(driveRouteResult);
                    }
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
                //步行路径规划
                if (callback == null) {
                    return;
                }
                // Walk failures are reported as null, so the callback must handle a null result.
                if (rCode == 1000) {
                    callback.onWalkRouteCalculated(walkRouteResult);
                } else {
                    callback.onWalkRouteCalculated(null);
                }
            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
                //骑行路径规划
            }
        });

        if (drive) {
            // Drive mode 0, with the three optional constraints left empty.
            RouteSearch.DriveRouteQuery mDriveQuery = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
            routeSearch.calculateDriveRouteAsyn(mDriveQuery);//异步路径规划驾车模式查询
        } else {
            RouteSearch.WalkRouteQuery mWalkQuery = new RouteSearch.WalkRouteQuery(fromAndTo);
            routeSearch.calculateWalkRouteAsyn(mWalkQuery);//异步路径规划步行模式查询
        }
    }

    /**
     * May be set or replaced after start, because the handlers read the field when results arrive.
     */
    public void setCallback(RouteCallback callback) {
        this.callback = callback;
    }
}
