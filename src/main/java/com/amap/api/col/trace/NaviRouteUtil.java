package com.amap.api.col.trace;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.NaviPathInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers between the navigation engine and the shared route.
 */
public class NaviRouteUtil {

    /** Whether the fix lies at least the given metres away from where the car arrived. */
    public static boolean isAwayFrom(LatLng position, int locationType, LatLng arrivedAt, int metres) {
        return position != null && arrivedAt != null && AMapUtils.calculateLineDistance(position, arrivedAt) >= metres;
    }

    /** The path's points; its traffic is one span over the whole path, of unknown status. */
    public static void readPath(AMapNaviPath path, List<LatLng> coords, List<TrafficSpan> traffic) {
        if (path == null) {
            return;
        }
        for (NaviLatLng point : path.getCoordList()) {
            coords.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        traffic.add(new TrafficSpan(0, path.getCoordList().size() - 1, 0));
    }

    /** The engine's calculated paths. */
    public static List<NaviPathInfo> getPathInfos(AMapNavi navi) {
        List<NaviPathInfo> infos = new ArrayList<>();
        for (AMapNaviPath path : navi.getNaviPaths().values()) {
            infos.add(toPath(path));
        }
        return infos;
    }

    /** Makes the path with this id the one to navigate. */
    public static void selectPath(AMapNavi navi, String routeId) {
        if (routeId != null) {
            navi.selectMainPathID(Long.parseLong(routeId));
        }
    }

    /** The main path, selected, and the backup paths. */
    public static List<NaviPathDetail> toPathDetails(AMapNaviPath main, NaviPath[] backups) {
        List<NaviPathDetail> paths = new ArrayList<>();
        NaviPathDetail first = toPath(main);
        first.setSelected(true);
        paths.add(first);
        if (backups != null) {
            for (NaviPath backup : backups) {
                paths.add(toPath(backup.getAmapNaviPath()));
            }
        }
        return paths;
    }

    private static NaviPathDetail toPath(AMapNaviPath path) {
        NaviPathDetail info = new NaviPathDetail();
        info.setRouteId(String.valueOf(path.getPathid()));
        info.setDistance(path.getAllLength());
        info.setEstimatedTime(path.getAllTime());
        info.setTollCost(path.getTollCost());
        info.setTrafficLightCount(path.getLightList().size());
        List<LatLng> points = new ArrayList<>();
        readPath(path, points, new ArrayList<TrafficSpan>());
        info.setPoints(points);
        return info;
    }
}
