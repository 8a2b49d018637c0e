package com.amap.location.fingerprint.cache;

import com.amap.location.common.model.FPS;

import java.util.HashSet;
import java.util.Set;

public class FpsComparator {
    /**
     * Two scans are of the same place when they share the serving cell (if both saw one) and at
     * least one access point (if both saw some), and one of the two could be compared.
     */
    public static boolean isSameEnvironment(FPS a, FPS b) {
        boolean compared = false;
        if (!a.cellStatus.cellStateList.isEmpty() && !b.cellStatus.cellStateList.isEmpty()) {
            if (!a.cellStatus.cellStateList.get(0).key().equals(b.cellStatus.cellStateList.get(0).key())) {
                return false;
            }
            compared = true;
        }
        if (a.wifiStatus.numWiFis() > 0 && b.wifiStatus.numWiFis() > 0) {
            Set<String> common = macs(a);
            common.retainAll(macs(b));
            if (common.isEmpty()) {
                return false;
            }
            compared = true;
        }
        return compared;
    }

    /** The access points in common make up at least this share of all those seen by the two. */
    public static boolean isWifiSimilar(FPS a, FPS b, double similarity) {
        Set<String> all = macs(a);
        all.addAll(macs(b));
        if (all.isEmpty()) {
            return true;
        }
        Set<String> common = macs(a);
        common.retainAll(macs(b));
        return common.size() >= similarity * all.size();
    }

    private static Set<String> macs(FPS fps) {
        Set<String> macs = new HashSet<>();
        for (FPS.Wifi wifi : fps.wifiStatus.getWifiList()) {
            macs.add(wifi.mac);
        }
        return macs;
    }
}
