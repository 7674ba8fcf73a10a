/*
 * Builds a Retrofit RestApi for the given endpoint, with a new adapter created on each call.
 */
package com.privevex.hwzreader.parser.retrofit;

import retrofit.RestAdapter;

public class RestClient {
    public static RestApi create(String endpoint) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .build();
        return adapter.create(RestApi.class);
    }
}
