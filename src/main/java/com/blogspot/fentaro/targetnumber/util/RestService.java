package com.blogspot.fentaro.targetnumber.util;

import com.blogspot.fentaro.targetnumber.model.Result;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The config server: the config JSON, and the download of an ad image by its full URL.
 */
public interface RestService {

    @GET("config.json")
    Call<Result> getVersion();

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url String url);
}
