package com.cs.bd.buytracker.config.upload;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfoResponse;
import com.cs.bd.buytracker.netretry.RetryRequest;
import com.cs.bd.buytracker.upload.UploadClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Sends the activation (the timed audit request); success depends on the body's own flag. */
public class ActivateUserTask implements RetryRequest.Starter<UserInfoResponse> {

    private final UploadClient client;

    public ActivateUserTask(UploadClient client) {
        this.client = client;
    }

    @Override
    public void start(final RetryRequest.ResultCallback<UserInfoResponse> callback) {
        client.requestAudit(new Callback<UserInfoResponse>() {
            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                UserInfoResponse body = response.body();
                callback.onResult(body != null && body.isSuccess(), body);
            }
        });
    }
}
