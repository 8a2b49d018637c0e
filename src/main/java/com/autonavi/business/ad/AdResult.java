/*
 * Holds one ad campaign's timing, id and type, plus the ordered items the splash pager shows one
 * per page.
 */
package com.autonavi.business.ad;

import java.util.List;

public class AdResult {
    public int showTimes; // 广告显示次数
    public String startTime; // 活动开始时间
    public String endTime; // 活动结束时间
    public String adId; // 广告id
    public int adType; // 广告类型
    public int displayTime; // 单个子任务的投放时间
    public List<AdItem> adItemList;
}
