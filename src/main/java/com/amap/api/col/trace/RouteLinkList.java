/*
 * Filled by MessageFactory.parseLinkList inside RouteCalcRequest. The single list is parcelled as
 * a typed list through NaviPathDetail.CREATOR.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable list of NaviPathDetail items returned by a route calculation.
 */
public class RouteLinkList extends BaseResultItem implements Parcelable{
  public List<NaviPathDetail> linkItems;

  public RouteLinkList() {
  }

  protected RouteLinkList(Parcel in) {
    // A list written as null comes back as null, so linkItems can be null both before it is set
    // and after unparcelling.
    linkItems = in.createTypedArrayList(NaviPathDetail.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(linkItems);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<RouteLinkList> CREATOR = new Creator<RouteLinkList>() {
    @Override
    public RouteLinkList createFromParcel(Parcel source) {
      return new RouteLinkList(source);
    }

    @Override
    public RouteLinkList[] newArray(int size) {
      return new RouteLinkList[size];
    }
  };
}
