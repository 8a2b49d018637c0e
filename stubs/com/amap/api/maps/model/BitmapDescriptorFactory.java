/*
 * Stand-in for the map SDK's BitmapDescriptorFactory (com.amap.api.maps, not available here).
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.autonavi.amap.app.AMapAppGlobal;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return fromBitmap(BitmapFactory.decodeResource(AMapAppGlobal.getApplication().getResources(), resId));
    }
}
