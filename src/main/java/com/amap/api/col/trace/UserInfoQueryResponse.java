/*
 * Typed result of a user-info query, carrying UserInfoData as its data.
 */
package com.amap.api.col.trace;

public class UserInfoQueryResponse extends ApiResult<UserInfoData> {}
