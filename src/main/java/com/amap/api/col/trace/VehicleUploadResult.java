package com.amap.api.col.trace;

import android.os.Parcelable;

/**
 * The answer to a vehicle position upload: its status only.
 */
public class VehicleUploadResult extends ApiResult<Parcelable> {
}
