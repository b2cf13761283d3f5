/*
 * Retrofit interface for the trajectory server: each method returns an RxJava Observable of the
 * parsed reply, and its path is resolved against the base URL the Retrofit instance was built
 * with.
 */
package com.galvonex.yzj_trajectory.net;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The trajectory server.
 */
public interface NetApi {

    @POST("getSignSetting")
    Observable<ResultBean> getSignSetting(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("uploadLocationData")
    Observable<ResultBean> uploadLocationData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("getHasSign")
    Observable<ResultBean> getHasSign(@Query("openid") String openid, @Query("date") String date);
}
