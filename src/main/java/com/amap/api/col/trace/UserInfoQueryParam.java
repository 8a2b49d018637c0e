/*
 * Describes a user-info lookup by user id and creates the request that performs it. createRequest
 * binds this parameter to a UserInfoQueryRequest, which reads the id through getUserId. The
 * request and response codes are fixed numbers, and only userId goes into a Parcel.
 */
package com.amap.api.col.trace;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoQueryParam extends BaseParam implements Parcelable {
  public static final Creator<UserInfoQueryParam> CREATOR =
      new Creator<UserInfoQueryParam>() {
        @Override
        public UserInfoQueryParam createFromParcel(Parcel in) {
          return new UserInfoQueryParam(in);
        }

        @Override
        public UserInfoQueryParam[] newArray(int size) {
          return new UserInfoQueryParam[size];
        }
      };
  private String userId;

  /**
   * The id is sent unchanged as the id query parameter.
   */
  public UserInfoQueryParam(String id) {
    this.userId = id;
  }

  protected UserInfoQueryParam(Parcel in) {
    this.userId = in.readString();
  }

  @Override
  public int getRequestCode() {
    return 10014;
  }

  @Override
  public int getResponseCode() {
    return 20019;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.userId);
  }

  @Override
  public ApiRequest createRequest(Context context) {
    return new UserInfoQueryRequest(context, this);
  }

  public String getUserId() {
    return userId;
  }
}
