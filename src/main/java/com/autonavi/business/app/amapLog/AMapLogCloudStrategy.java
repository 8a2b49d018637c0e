package com.autonavi.business.app.amapLog;

/**
 * The strategy of the normal log: the same network codes and policy as the record log.
 */
public class AMapLogCloudStrategy extends AMapLogAllInCloudStrategy {

    public AMapLogCloudStrategy(String cloudData) {
        super(cloudData);
    }
}
