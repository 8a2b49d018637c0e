/*
 * Holds one order's route and live state, including order id, route points, current position,
 * navigation paths, trip figures and a relay order, and moves it through an Android Parcel.
 * writeToParcel and the Parcel constructor must keep the same field sequence, because a Parcel is
 * read strictly in order. CREATOR feeds that constructor when a Parcel is unpacked.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;

import java.util.List;

public class TrackOrderInfo implements Parcelable {
  public static final Creator<TrackOrderInfo> CREATOR =
      new Creator<TrackOrderInfo>() {
        @Override
        public TrackOrderInfo createFromParcel(Parcel in) {
          return new TrackOrderInfo(in);
        }

        @Override
        public TrackOrderInfo[] newArray(int size) {
          return new TrackOrderInfo[size];
        }
      };
  public String orderId;
  public List<LatLng> points;
  public LatLng position;
  public int orderStatus;
  public double direction;
  public int mileage;
  public int distance;
  public int duration;
  public String extraInfo;
  /**
   * Starts as "1" and is not part of the Parcel stream, so an unpacked copy also holds "1".
   */
  public String cipher = "1";
  public String dataVersion;
  public List<NaviPathDetail> naviPaths;
  public String pathId;
  public String userInfos;
  public int tollCost;
  public String trafficStatus;
  public int trafficLightCount;

  public SCTXRelayOrderInfo relayOrder;
  /**
   * Written and read as the last int, right after relayOrder. It starts at 0.
   */
  public int isFirst = 0;

  public TrackOrderInfo() {}

  /**
   * Reads fields in exactly the order writeToParcel writes them. orderStatus, cipher and
   * trafficStatus are not in the stream and keep their field defaults (0, "1" and null).
   */
  protected TrackOrderInfo(Parcel in) {
    orderId = in.readString();
    // createTypedArrayList returns null when the writer wrote a null list, so points may come back
    // null.
    points = in.createTypedArrayList(LatLng.CREATOR);
    position = in.readParcelable(LatLng.class.getClassLoader());
    direction = in.readDouble();
    mileage = in.readInt();
    distance = in.readInt();
    duration = in.readInt();
    dataVersion = in.readString();
    extraInfo = in.readString();
    userInfos = in.readString();
    naviPaths = in.createTypedArrayList(NaviPathDetail.CREATOR);
    tollCost = in.readInt();
    trafficLightCount = in.readInt();
    pathId = in.readString();
    relayOrder = in.readParcelable(SCTXRelayOrderInfo.class.getClassLoader());
    // 接力信息
    isFirst = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(orderId);
    dest.writeTypedList(points);
    dest.writeParcelable(position, flags);
    dest.writeDouble(direction);
    dest.writeInt(mileage);
    dest.writeInt(distance);
    dest.writeInt(duration);
    dest.writeString(dataVersion);
    dest.writeString(extraInfo);
    dest.writeString(userInfos);
    dest.writeTypedList(naviPaths);
    dest.writeInt(tollCost);
    dest.writeInt(trafficLightCount);
    dest.writeString(pathId);
    dest.writeParcelable(relayOrder, flags);
    // 接力信息
    dest.writeInt(isFirst);
  }
}
