/*
 * Typed result of a user-info upload, holding a UserInfoUploadResult.
 */
package com.amap.api.col.trace;

import com.amap.sctx.request.userinfo.upload.UserInfoUploadResult;

public class UserInfoUploadResponse extends ApiResult<UserInfoUploadResult> {}
