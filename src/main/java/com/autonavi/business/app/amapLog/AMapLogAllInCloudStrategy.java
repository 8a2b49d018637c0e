/*
 * Supplies a cloud strategy for log recording: the current network type as a numeric code and a
 * fixed JSON text of per-record settings. currentNetworkStatus reads the live network type on each
 * call, while cloudStrategy returns the same text every time.
 */
package com.autonavi.business.app.amapLog;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.network.util.NetworkReachability;
import com.autonavi.minimap.alc.inter.IALCCloudStrategy;

public class AMapLogAllInCloudStrategy implements IALCCloudStrategy {

    public static final String CLOUD_CONFIG_KEY = "alc_record_control";

    private String mCloudData = "";

    public AMapLogAllInCloudStrategy(String cloudData) {
        this.mCloudData = cloudData;
    }

    @Override
    public int currentNetworkStatus() {
        //获取当前的网络状态
        NetworkReachability.NetworkType networkType = NetworkReachability.getNetworkType(AMapAppGlobal.getApplication());
        // 1: 无网络/其他, 2: WIFI, 3: 2G, 4: 3G, 5: 4G
        int network = 1;
        // Only WIFI, G2, G3 and G4 get their own codes; any other network type, including none,
        // keeps the default code 1.
        switch (networkType) {
            case WIFI:
                network = 2;
                break;
            case G2:
                network = 3;
                break;
            case G3:
                network = 4;
                break;
            case G4:
                network = 5;
                break;
            default:
                break;
        }
        return network;
    }

    public void setCloudData(String cloudData) {
        this.mCloudData = cloudData;
    }

    @Override
    public String cloudStrategy() {
        // Four record entries e, f, w and i, all in group paas.main with network 1; e and f allow
        // a size twice that of w and i, and e has timing 7 while the others have 6. The storge key
        // lists them in the order i,w,e,f.
        return "{\n" +
                "  \"records\": {\n" +
                "    \"e\": {\n" +
                "      \"size\": 102400000,\n" +
                "      \"timing\": 7,\n" +
                "      \"groups\": \"paas.main\",\n" +
                "      \"network\": 1\n" +
                "    },\n" +
                "    \"f\": {\n" +
                "      \"size\": 102400000,\n" +
                "      \"timing\": 6,\n" +
                "      \"groups\": \"paas.main\",\n" +
                "      \"network\": 1\n" +
                "    },\n" +
                "    \"w\": {\n" +
                "      \"size\": 51200000,\n" +
                "      \"timing\": 6,\n" +
                "      \"groups\": \"paas.main\",\n" +
                "      \"network\": 1\n" +
                "    },\n" +
                "    \"i\": {\n" +
                "      \"size\": 51200000,\n" +
                "      \"timing\": 6,\n" +
                "      \"groups\": \"paas.main\",\n" +
                "      \"network\": 1\n" +
                "    }\n" +
                "  },\n" +
                "  \"storge\": \"i,w,e,f\"\n" +
                "}\n";
    }
}
