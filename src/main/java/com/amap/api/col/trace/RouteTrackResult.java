/*
 * Carries one track snapshot for an order and moves it between components as a Parcelable. The
 * snapshot covers position, point lists, progress figures, statuses and route details. The fields
 * are public and assigned directly. writeToParcel and the Parcel constructor must list the fields
 * in exactly the same order and with matching types, because Parcel data has no field names.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.UserInfo;

import java.util.List;

public class RouteTrackResult implements Parcelable {

  public LatLng position;
  public float direction;
  public List<LatLng> points;
  public List<LatLng> historyPoints;
  public List<UserInfo> userInfos; //参与者信息
  public ExtraInfo extraInfo;
  public int remainingDistance;
  public int estimatedTime;
  public String viaPointsTime;
  /**
   * orderStatus starts at -1 rather than 0 and keeps that value until it is assigned. Unparcelling
   * replaces it with the written value.
   */
  public int orderStatus = -1;
  public String trafficStatus;
  public String tsTime;
  public String uploadTime;
  public String startTime;
  public int resultType;
  public String dataVersion;
  public List<LinkItem> linkItemList;
  public List<NaviPathDetail> routeItems;
  public String routeItemsTime;
  public int tollCost;
  public int tollDistance;
  public String routeDescription;
  public String routeName;
  public int trafficLightCount;

  /**
   * Accessors exist for only a few fields, so the others are read directly as public fields.
   */
  public float getDirection() {
    return direction;
  }

  public List<LatLng> getPoints() {
    return points;
  }

  public String getViaPointsTime() {
    return viaPointsTime;
  }

  public int getOrderStatus() {
    return orderStatus;
  }

  public String getTrafficStatus() {
    return trafficStatus;
  }

  public RouteTrackResult() {

  }

  /**
   * Values are read in write order. Lists are rebuilt with the element types' CREATORs, so a list
   * that was written as null comes back as null.
   */
  protected RouteTrackResult(Parcel in) {
    position = in.readParcelable(LatLng.class.getClassLoader());
    direction = in.readFloat();
    points = in.createTypedArrayList(LatLng.CREATOR);
    historyPoints = in.createTypedArrayList(LatLng.CREATOR);
    userInfos = in.createTypedArrayList(UserInfo.CREATOR);
    // ExtraInfo's class loader is passed so that Parcel can find and create the nested object.
    extraInfo = in.readParcelable(ExtraInfo.class.getClassLoader());
    remainingDistance = in.readInt();
    estimatedTime = in.readInt();
    viaPointsTime = in.readString();
    orderStatus = in.readInt();
    trafficStatus = in.readString();
    tsTime = in.readString();
    uploadTime = in.readString();
    startTime = in.readString();
    resultType = in.readInt();
    dataVersion = in.readString();
    routeItems = in.createTypedArrayList(NaviPathDetail.CREATOR);
    routeItemsTime = in.readString();
    tollCost = in.readInt();
    tollDistance = in.readInt();
    routeDescription = in.readString();
    routeName = in.readString();
    trafficLightCount = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A new field needs a write here and a read at the same position in the Parcel constructor. A
    // mismatch shifts every later value, for example reading an int where a string was written.
    dest.writeParcelable(position, flags);
    dest.writeFloat(direction);
    dest.writeTypedList(points);
    dest.writeTypedList(historyPoints);
    dest.writeTypedList(userInfos);
    dest.writeParcelable(extraInfo, flags);
    dest.writeInt(remainingDistance);
    dest.writeInt(estimatedTime);
    dest.writeString(viaPointsTime);
    dest.writeInt(orderStatus);
    dest.writeString(trafficStatus);
    dest.writeString(tsTime);
    dest.writeString(uploadTime);
    dest.writeString(startTime);
    dest.writeInt(resultType);
    dest.writeString(dataVersion);
    dest.writeTypedList(routeItems);
    dest.writeString(routeItemsTime);
    dest.writeInt(tollCost);
    dest.writeInt(tollDistance);
    dest.writeString(routeDescription);
    dest.writeString(routeName);
    dest.writeInt(trafficLightCount);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<RouteTrackResult> CREATOR = new Creator<RouteTrackResult>() {
    @Override
    public RouteTrackResult createFromParcel(Parcel source) {
      return new RouteTrackResult(source);
    }

    @Override
    public RouteTrackResult[] newArray(int size) {
      return new RouteTrackResult[size];
    }
  };

  @Override
  public String toString() {
    // Logging text that covers only a subset of the fields, so it is not a full dump of the
    // object.
    return "RouteTrackResult{" + "position=" + position + ", direction=" + direction + ", points=" + points
        + ", historyPoints=" + historyPoints + ", userInfos=" + userInfos + ", remainingDistance="
        + remainingDistance + ", estimatedTime=" + estimatedTime + ", viaPointsTime='" + viaPointsTime + '\''
        + ", orderStatus=" + orderStatus + ", trafficStatus='" + trafficStatus + '\'' + ", tsTime='" + tsTime + '\''
        + ", uploadTime='" + uploadTime + '\'' + ", resultType=" + resultType + ", dataversion='" + dataVersion + '\''
        + ", linkItemList=" + linkItemList + ", tollCost=" + tollCost + ", trafficStatus=" + trafficStatus + '}';
  }
}
