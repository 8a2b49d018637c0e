/*
 * Parcelable wrapper around one TrackOrderInfo. writeToParcel stores the route as a nested
 * parcelable, and the Parcel constructor reads it back with TrackOrderInfo's class loader.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteHolder implements Parcelable, Cloneable {
  protected RouteHolder(Parcel in) {
    // A route written as null comes back as null.
    route = in.readParcelable(TrackOrderInfo.class.getClassLoader());
  }

  public static final Creator<RouteHolder> CREATOR = new Creator<RouteHolder>() {
    @Override
    public RouteHolder createFromParcel(Parcel in) {
      return new RouteHolder(in);
    }

    @Override
    public RouteHolder[] newArray(int size) {
      return new RouteHolder[size];
    }
  };

  private TrackOrderInfo route;

  public TrackOrderInfo getRoute(){
    return route;
  }

  public RouteHolder(TrackOrderInfo route) {
    this.route = route;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(route, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
