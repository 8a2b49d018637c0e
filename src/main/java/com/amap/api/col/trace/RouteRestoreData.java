/*
 * Holds the route restore payload that RouteRestoreRequest returns: raw route bytes plus optional
 * start and end points. They are parcelled in the order bytes, start, end, and the Parcel
 * constructor reads them back in that same order.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class RouteRestoreData extends BaseResultItem implements Parcelable {
  /**
   * Filled by MessageFactory.parseRestoreData. A null array is written and read back as null by
   * the Parcel byte-array methods.
   */
  public byte[] routeBytes;
  public LatLng startPoint = null;
  public LatLng endPoint = null;

  public RouteRestoreData() {
  }

  protected RouteRestoreData(Parcel in) {
    routeBytes = in.createByteArray();
    startPoint = in.readParcelable(LatLng.class.getClassLoader());
    endPoint = in.readParcelable(LatLng.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByteArray(routeBytes);
    dest.writeParcelable(startPoint, flags);
    dest.writeParcelable(endPoint, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<RouteRestoreData> CREATOR = new Creator<RouteRestoreData>() {
    @Override
    public RouteRestoreData createFromParcel(Parcel source) {
      return new RouteRestoreData(source);
    }

    @Override
    public RouteRestoreData[] newArray(int size) {
      return new RouteRestoreData[size];
    }
  };
}
