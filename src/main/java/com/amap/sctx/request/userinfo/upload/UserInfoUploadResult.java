package com.amap.sctx.request.userinfo.upload;

import android.os.Parcelable;

/**
 * What a user location upload answers besides its status: nothing yet.
 */
public abstract class UserInfoUploadResult implements Parcelable {
}
