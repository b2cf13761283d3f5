package com.galvonex.yzj_trajectory.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.a.a.a_2;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

    private RetrofitClient(){

    }

    public static RetrofitClient getInstance(){
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder{
        private static RetrofitClient INSTANCE = new RetrofitClient();
    }

    private static final long DEFAULT_TIME_OUT = 5;
    private static final long DEFAULT_READ_TIME_OUT = 10;

    private OkHttpClient getOkHttpClient(){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.HOURS)
                .writeTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
        return okHttpClient;
    }

    private static final String baseUrl = "http://203.0.113.10:8090/";
    private static final String baseLogUrl = "https://trajectory-log.example/";

    public NetApi initLogRetrofit(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseLogUrl)
                .client(getOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.buW())
                .addConverterFactory(a_2.buX())
                .build();
        return retrofit.create(NetApi.class);
    }

    public NetApi initRetrofit(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.buW())
                .addConverterFactory(a_2.buX())
                .build();
        return retrofit.create(NetApi.class);
    }
}
