/*
 * Retrofit interface with one GET call that sends the caller's Authorization header value as given
 * and fills {version} into the path; the returned Call must be executed or enqueued.
 */
package com.pridalio.android.gamebase.auth.ongame.api;

import com.pridalio.android.gamebase.auth.ongame.vo.APIResponse;
import com.pridalio.android.gamebase.auth.ongame.vo.UserInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Reads the OnGame user that an access token ("Bearer ...") belongs to.
 */
public interface UserInfoApi {
    @GET("api/{version}/user/info")
    Call<APIResponse<UserInfo>> getUserInfo(@Header("Authorization") String authorization,
                                            @Path("version") String version);
}
