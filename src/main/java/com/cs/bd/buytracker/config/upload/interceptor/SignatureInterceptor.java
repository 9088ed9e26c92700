/*
 * When enabled, adds an HMAC-SHA256 signature of the body bytes to every request that has a body.
 * Requests without a body, and all requests while disabled, pass through untouched.
 */
package com.cs.bd.buytracker.config.upload.interceptor;

import java.io.IOException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.ByteString;

/** When enabled, signs each request body with HMAC-SHA256 in the "signature" header. */
public class SignatureInterceptor implements Interceptor {

    private final String secret;
    private final boolean enabled;

    public SignatureInterceptor(String secret, boolean enabled) {
        this.secret = secret;
        this.enabled = enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!enabled || request.body() == null) {
            return chain.proceed(request);
        }
        Buffer buffer = new Buffer();
        // Copies the body into a buffer to get the exact bytes that will be sent.
        request.body().writeTo(buffer);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            // The 32 MAC bytes become a 64-character lowercase hex string.
            String sign = ByteString.of(mac.doFinal(buffer.readByteArray())).hex();
            return chain.proceed(request.newBuilder().header("signature", sign).build());
        } catch (java.security.GeneralSecurityException e) {
            // Wrapped as an IOException so the call fails the way a network error would, instead
            // of with an unchecked crash.
            throw new IOException(e);
        }
    }
}
