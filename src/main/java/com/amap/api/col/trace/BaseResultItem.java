package com.amap.api.col.trace;

import android.os.Parcelable;

/**
 * Base of the payloads that the route and user requests answer with.
 */
public abstract class BaseResultItem implements Parcelable {
}
