package com.pridalio.android.gamebase.auth.ongame.api;

import com.pridalio.android.gamebase.auth.ongame.vo.APIResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Ends the OnGame session of a token id on the OnGame id server.
 */
public interface LogoutApi {
    /**
     * Form-encoded POST; client id and token id go in the body, version fills the path segment.
     */
    @FormUrlEncoded
    @POST("api/{version}/logout")
    Call<APIResponse<Object>> logout(@Path("version") String version,
                                     @Field("client_id") String clientId,
                                     @Field("token_id") String tokenId);
}
