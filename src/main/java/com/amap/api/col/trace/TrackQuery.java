/*
 * Describes a track query for one id, with its timing values, realtime flag and order status.
 * TrackQueryRequest reads these to build its query string and uses trackType and sessionId when it
 * parses the reply. The Parcelable form writes and reads the fields one by one in a fixed order.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackQuery implements Parcelable, Cloneable {
  protected TrackQuery(Parcel in) {
    id = in.readString();
    trackType = in.readInt();
    needTraces = in.readString();
    yawTime = in.readString();
    tsTime = in.readString();
    startTime = in.readLong();
    // The boolean is stored as an int, 1 for true and 0 for false. Any value of 0 or below reads
    // back as false.
    isRealtime = in.readInt() <= 0 ? false : true;
    orderStatus = in.readInt();
  }

  public static final Creator<TrackQuery> CREATOR = new Creator<TrackQuery>() {
    @Override
    public TrackQuery createFromParcel(Parcel in) {
      return new TrackQuery(in);
    }

    @Override
    public TrackQuery[] newArray(int size) {
      return new TrackQuery[size];
    }
  };

  /**
   * 构造轨迹查询参数。
   */
  public TrackQuery(String id, int trackType, String yawTime, String tsTime, long startTime, boolean isRealtime, int orderStatus) {
    this.id = id;
    this.trackType = trackType;
    this.yawTime = yawTime;
    this.tsTime = tsTime;
    this.startTime = startTime;
    this.isRealtime = isRealtime;
    this.orderStatus = orderStatus;
  }

  private String id;
  private int trackType = 0;
  /**
   * needTraces has no setter and starts as "0", so a query sends needtraces=0 unless a Parcel
   * supplied another value.
   */
  private String needTraces = "0";
  private String yawTime;
  private String tsTime;
  private long startTime;

  /**
   * sessionId is given after construction through setSessionId. TrackQueryRequest passes it to
   * MessageFactory.parseTrackResult.
   */
  private String sessionId;
  private boolean isRealtime;
  private int orderStatus;

  public String getId() {
    return id;
  }

  public int getTrackType() {
    return trackType;
  }

  public String getNeedTraces() {
    return needTraces;
  }

  public String getYawTime() {
    return yawTime;
  }

  public String getTsTime() {
    return tsTime;
  }

  public long getStartTime() {
    return startTime;
  }

  public boolean isRealtime() {
    return isRealtime;
  }

  public int getOrderStatus() {
    return orderStatus;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeInt(trackType);
    dest.writeString(needTraces);
    dest.writeString(yawTime);
    dest.writeString(tsTime);
    dest.writeLong(startTime);
    dest.writeInt(isRealtime ? 1 : 0);
    dest.writeInt(orderStatus);
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
