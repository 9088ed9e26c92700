/*
 * Declares the Retrofit endpoints of the tracker server; each POSTs an already encoded RequestBody
 * to a relative path under the client's base URL. Three calls carry the client's send time in
 * milliseconds as a requesttime header, and the user-info and timed-audit calls both answer with
 * UserInfoResponse. The audit-info call takes a whole header map instead.
 */
package com.cs.bd.buytracker.upload;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfoResponse;
import com.cs.bd.buytracker.data.http.model.vrf.EventUpResponse;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfoResponse;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface BuyTrackerApi {

    @POST("ISO1818011")
    Call<UserInfoResponse> postUserInfo(@Header("requesttime") long requestTime, @Body RequestBody body);

    @POST("ISO1818002")
    Call<UserInfoResponse> postTimedAudit(@Header("requesttime") long requestTime, @Body RequestBody body);

    @POST("ISO1818005")
    Call<EventUpResponse> postEvent(@Header("requesttime") long requestTime, @Body RequestBody body);

    @POST("ISO1950001")
    Call<AuditInfoResponse> postAuditInfo(@HeaderMap HashMap<String, String> headers, @Body RequestBody body);

}
