/*
 * Adapts a user-info fetch to RetryRequest: start() asks UploadClient for user info and, through
 * resultOf, turns the Retrofit answer into one retry result.
 */
package com.cs.bd.buytracker.upload;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfoResponse;
import com.cs.bd.buytracker.netretry.RetryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoFetchTask implements RetryRequest.Starter<UserInfoResponse> {

    private UploadClient client;

    public UserInfoFetchTask(UploadClient client) {
        this.client = client;
    }


    @Override
    public void start(final RetryRequest.ResultCallback<UserInfoResponse> callback) {
        client.requestUserInfo(resultOf(callback));
    }

    /** Hands a user-info answer on to the retry callback; the activation answers the same way. */
    public static Callback<UserInfoResponse> resultOf(final RetryRequest.ResultCallback<UserInfoResponse> callback) {
        return new Callback<UserInfoResponse>() {
            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                UserInfoResponse body = response.body();
                // Success needs a non-null body whose isSuccess() is true, whatever the HTTP
                // status; otherwise failure is reported along with the body, which may be null. A
                // transport failure reports null.
                if(body != null && body.isSuccess()) {
                    callback.onResult(true, body);
                }else {
                    callback.onResult(false, body);
                }
            }
        };
    }
}
