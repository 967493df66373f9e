/*
 * Retrofit endpoints: one GET returns a list of CastInfo items, and one POST sends a GCMToken body
 * and returns Api.Response.
 */
package com.dranofen.yegaraapp.restservice;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public interface RestService {

    @GET("/wp-content/themes/honma-child/arathra/app_files/get_recent_cast.php")
    Call<List<CastInfo>> getRecentCast();

    @POST("/wp-content/themes/honma-child/arathra/app_files/gcm_register.php")
    Call<Api.Response> registerGCM(@Body GCMToken token);

}
