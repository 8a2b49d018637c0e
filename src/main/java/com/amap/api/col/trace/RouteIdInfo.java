/*
 * Holds a route id and its rank. They are parcelled as the string followed by the int, and the
 * Parcel constructor must read them in that same order or the values would not line up.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteIdInfo extends BaseResultItem implements Parcelable {
  /**
   * rank stays 0 when it is never assigned.
   */
  public int rank;
  public String routeId;

  public RouteIdInfo() {
  }

  protected RouteIdInfo(Parcel in) {
    routeId = in.readString();
    rank = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(routeId);
    dest.writeInt(rank);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<RouteIdInfo> CREATOR = new Creator<RouteIdInfo>() {
    @Override
    public RouteIdInfo createFromParcel(Parcel source) {
      return new RouteIdInfo(source);
    }

    @Override
    public RouteIdInfo[] newArray(int size) {
      return new RouteIdInfo[size];
    }
  };
}
