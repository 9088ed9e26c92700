/*
 * Stamps each outgoing request with a fixed set of headers plus an optional secretkey header, then
 * passes it on down the OkHttp chain.
 */
package com.cs.bd.buytracker.config.upload.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Adds the fixed headers, and the product secret as "secretkey" when one is set. */
public class HeaderInterceptor implements Interceptor {

    /**
     * Held by reference, so any later changes the owner makes to the map show up on the following
     * requests.
     */
    private final HashMap<String, String> headers;
    private final String secretKey;

    public HeaderInterceptor(HashMap<String, String> headers, String secretKey) {
        this.headers = headers;
        this.secretKey = secretKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        if (secretKey != null && !secretKey.isEmpty()) {
            // Added after the map, so it replaces any secretkey entry the map holds, because
            // header() overwrites rather than appends.
            builder.header("secretkey", secretKey);
        }
        return chain.proceed(builder.build());
    }
}
