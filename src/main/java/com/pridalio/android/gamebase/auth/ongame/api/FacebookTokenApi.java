package com.pridalio.android.gamebase.auth.ongame.api;

import com.pridalio.android.gamebase.auth.ongame.vo.VerifyFBAcessTokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Exchanges a Facebook access token of the given Facebook app for an OnGame token pair.
 */
public interface FacebookTokenApi {
    /**
     * Form-encoded POST relative to the client base URL; Retrofit fills and escapes version in the
     * path, and the two tokens go in the body.
     */
    @FormUrlEncoded
    @POST("api/{version}/facebook/token")
    Call<VerifyFBAcessTokenResponse> verifyFacebookToken(@Path("version") String version,
                                                         @Field("access_token") String facebookAccessToken,
                                                         @Field("app_id") String facebookAppId);
}
