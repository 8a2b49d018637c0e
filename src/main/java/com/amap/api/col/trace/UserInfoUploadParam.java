/*
 * Collects a user's id, position, time text and accuracy for upload and creates the
 * UserInfoUploadRequest that sends them. Fields are filled through setters after the no-argument
 * constructor, or restored from a Parcel. The request reads them back through the getters when it
 * builds its body.
 */
package com.amap.api.col.trace;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class UserInfoUploadParam extends BaseParam implements Parcelable {
  public static final Creator<UserInfoUploadParam> CREATOR =
      new Creator<UserInfoUploadParam>() {
        @Override
        public UserInfoUploadParam createFromParcel(Parcel in) {
          return new UserInfoUploadParam(in);
        }

        @Override
        public UserInfoUploadParam[] newArray(int size) {
          return new UserInfoUploadParam[size];
        }
      };
  private String userId;
  private LatLng location;
  private String time;
  private double accuracy;

  /**
   * Leaves every field unset. Set them before the request built by createRequest produces its
   * body, since each one is written into the upload JSON.
   */
  public UserInfoUploadParam() {}

  /**
   * Reads in the same order writeToParcel writes: userId, location, time, accuracy. Reordering one
   * side without the other mixes up the values.
   */
  protected UserInfoUploadParam(Parcel in) {
    this.userId = in.readString();
    this.location = in.readParcelable(LatLng.class.getClassLoader());
    this.time = in.readString();
    this.accuracy = in.readDouble();
  }

  @Override
  public int getRequestCode() {
    return 10013;
  }

  @Override
  public int getResponseCode() {
    return 20018;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Binds this parameter to its request class. getRequestCode and getResponseCode above give its
   * fixed codes.
   */
  @Override
  public ApiRequest createRequest(Context context) {
    return new UserInfoUploadRequest(context, this);
  }

  public String getUserId() {
    return userId;
  }

  public LatLng getLocation() {
    return location;
  }

  public void setLocation(LatLng location) {
    this.location = location;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public double getAccuracy() {
    return accuracy;
  }

  public void setAccuracy(double accuracy) {
    this.accuracy = accuracy;
  }

  public void setUserId(String id) {
    this.userId = id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.userId);
    dest.writeParcelable(this.location, flags);
    dest.writeString(this.time);
    dest.writeDouble(this.accuracy);
  }
}
