/*
 * Redirects every request to another server while the system property is set, by swapping only the
 * scheme, host and port of the request URL.
 */
package com.cs.bd.buytracker.config.upload.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests to the tracker server at the base URL set in the system property
 * {@value #SERVER_PROPERTY} (e.g. a stand-in on this machine), keeping each path; without it they
 * go to the host given.
 */
public class DefaultInterceptor implements Interceptor {
    public static final String SERVER_PROPERTY = "buytracker.server";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The property is read on every request, so setting or clearing it takes effect on the
        // next call. An unparsable value parses to null, and the request then goes out unchanged.
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        if (base != null) {
            // Any path in the property is ignored: a base with path /x still sends a request for
            // /y/z to /y/z.
            HttpUrl url = request.url().newBuilder()
                    .scheme(base.scheme()).host(base.host()).port(base.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
