/*
 * Declares one Retrofit call that POSTs an image file to /3/image with an authorization token and
 * an API key header, and returns the raw Response.
 */
package com.privevex.hwzreader.retrofit;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.mime.TypedFile;

public interface ImgurApi {
    @POST("/3/image")
    Response postImage(@Header("Authorization") String authToken, @Header("X-Mashape-Key") String mashapeApiKey, @Body TypedFile image);
}
