/*
 * Holds one user position record (coordinate, time text and accuracy) that can travel through an
 * Android Parcel. Its type is fixed at 20019, the same number UserInfoQueryParam returns as its
 * response code. The type is written first in the Parcel but discarded on read.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class UserInfoData extends BaseResultItem implements Parcelable {
  public static final Creator<UserInfoData> CREATOR =
      new Creator<UserInfoData>() {
        @Override
        public UserInfoData createFromParcel(Parcel in) {
          return new UserInfoData(in);
        }

        @Override
        public UserInfoData[] newArray(int size) {
          return new UserInfoData[size];
        }
      };
  /**
   * No setter exists, so getType returns 20019 for every instance, including unpacked ones.
   */
  private int type = 20019;
  public LatLng location;
  public String time = null;
  public double accuracy = 0;

  public UserInfoData() {}

  protected UserInfoData(Parcel in) {
    // the stored type is skipped; this class always keeps its own type
    in.readInt();
    this.location = in.readParcelable(LatLng.class.getClassLoader());
    this.time = in.readString();
    this.accuracy = in.readDouble();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.type);
    dest.writeParcelable(this.location, flags);
    dest.writeString(this.time);
    dest.writeDouble(this.accuracy);
  }

  public int getType() {
    return this.type;
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
