/*
 * Wraps a JSONObject's text as an OkHttp body typed application/json. The charset in that type
 * makes OkHttp encode the string as UTF-8.
 */
package com.cs.bd.buytracker.netretry;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Turns a request's JSON into a UTF-8 JSON body. */
public class PayloadEncoder {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody encode(JSONObject data) {
        return RequestBody.create(JSON, data.toString());
    }
}
