/*
 * Carries one recorded location sample with its source, timing, motion and fix-quality data
 * through an Android Parcel. The Parcel constructor must read fields in the same order
 * writeToParcel writes them. location travels second, right after trackId, not in declaration
 * order.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class TrackPoint implements Parcelable {
  public static final Creator<TrackPoint> CREATOR =
      new Creator<TrackPoint>() {
        @Override
        public TrackPoint createFromParcel(Parcel in) {
          return new TrackPoint(in);
        }

        @Override
        public TrackPoint[] newArray(int size) {
          return new TrackPoint[size];
        }
      };
  public String trackId;
  public String sourceName;
  public int sourceType;
  public long time;
  public int status;
  public int locateType;
  public String address;
  public int errorCode;
  public int satelliteCount;
  public float speed;
  public float bearing;
  public float accuracy;
  public LatLng location;

  public TrackPoint() {}

  /**
   * Read order mirrors writeToParcel: string, parcelable, string, int, long, int, three floats,
   * three ints, then string. Any change to one side must be made to the other.
   */
  protected TrackPoint(Parcel in) {
    trackId = in.readString();
    location = in.readParcelable(LatLng.class.getClassLoader());
    sourceName = in.readString();
    sourceType = in.readInt();
    time = in.readLong();
    status = in.readInt();
    speed = in.readFloat();
    bearing = in.readFloat();
    accuracy = in.readFloat();
    locateType = in.readInt();
    satelliteCount = in.readInt();
    errorCode = in.readInt();
    address = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(trackId);
    dest.writeParcelable(location, flags);
    dest.writeString(sourceName);
    dest.writeInt(sourceType);
    dest.writeLong(time);
    dest.writeInt(status);
    dest.writeFloat(speed);
    dest.writeFloat(bearing);
    dest.writeFloat(accuracy);
    dest.writeInt(locateType);
    dest.writeInt(satelliteCount);
    dest.writeInt(errorCode);
    dest.writeString(address);
  }
}
