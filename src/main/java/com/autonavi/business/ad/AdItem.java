/*
 * Plain holder for one splash ad entry: texts and colors, the URLs of up to three assets with
 * their MD5s, and local file paths.
 */
package com.autonavi.business.ad;

public class AdItem {
    public String id;
    public String bgPicUrl;
    public String btnBgPicUrl;
    public String resUrl;
    public String bgColor;
    public String titleStr;
    public String titleColor;
    public String adLink;
    public String buttonStr;
    public String btnBgColor;
    public String btnTextColor;

    /**
     * These MD5s also serve as the asset file names in the splash directory and as ids in the
     * cache index.
     */
    public String bgPicMd5;
    public String btnBgPicMd5;
    public String resMd5;
    public String bgPicFilePath;
    public String btnBgPicFilePath;
    public String resFilePath;

    public AdItem(String id) {
        this.id = id;
    }
}
