/*
 * Declares a Retrofit GET to /videos that sends id, part and key as query parameters.
 */
package com.privevex.hwzreader.parser.retrofit;

import com.privevex.hwzreader.parser.retrofit.response.Meta;

import retrofit.http.GET;
import retrofit.http.Query;

public interface RestApi {
    @GET("/videos")
    Meta getYoutubeMeta(@Query("id") String id, @Query("part") String part, @Query("key") String key);
}
