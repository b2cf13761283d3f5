/*
 * Provides NetApi instances backed by Retrofit, through a singleton created lazily. Each
 * initRetrofit or initLogRetrofit call builds a new OkHttpClient, with full body logging, a 5 s
 * connect timeout and 10 s read and write timeouts, then a new Retrofit with the RxJava2 call
 * adapter and the Gson converter. Nothing is cached between calls.
 */
package com.galvonex.yzj_trajectory.net;

import java.util.concurrent.TimeUnit;

import com.melvenix.android.util.UrlUtils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

    private RetrofitClient(){

    }

    /**
     * The holder class is initialized only once, so INSTANCE is created on the first getInstance
     * call and the same object is returned afterwards.
     */
    public static RetrofitClient getInstance(){
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder{
        private static RetrofitClient INSTANCE = new RetrofitClient();
    }

    private static final long DEFAULT_TIME_OUT = 5;
    /**
     * Used for both the write and the read timeout, in seconds.
     */
    private static final long DEFAULT_READ_TIME_OUT = 10;

    private OkHttpClient getOkHttpClient(){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, including the JSON built by
        // RequestBodyUtil.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
    }

    // 服务器地址取自设置 AppConfig.ip
    private static String baseUrl() {
        return UrlUtils.buildUrl("");
    }

    /**
     * Both base URL helpers pass the same empty path to buildUrl, so both builders are given the
     * same argument.
     */
    private static String baseLogUrl() {
        return UrlUtils.buildUrl("");
    }

    public NetApi initLogRetrofit(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseLogUrl())
                .client(getOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit generates the NetApi implementation from the interface's annotations.
        return retrofit.create(NetApi.class);
    }

    public NetApi initRetrofit(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(getOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(NetApi.class);
    }
}
