/*
 * Adapts an AuditClient audit request to RetryRequest: each start() sends one request and reports
 * a single result to the retry callback.
 */
package com.cs.bd.buytracker.upload;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfoResponse;
import com.cs.bd.buytracker.netretry.RetryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuditInfoTask implements RetryRequest.Starter<AuditInfoResponse> {

    private AuditClient client;

    public AuditInfoTask(AuditClient client) {
        this.client = client;
    }


    @Override
    public void start(final RetryRequest.ResultCallback<AuditInfoResponse> callback) {
        client.requestAudit(new Callback<AuditInfoResponse>() {
            @Override
            public void onFailure(Call<AuditInfoResponse> call, Throwable t) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponse(Call<AuditInfoResponse> call, Response<AuditInfoResponse> response) {
                // Success is judged by a non-null body alone, not by HTTP status; a null body
                // counts as failure and nothing is passed on.
                AuditInfoResponse body = response.body();
                if(body != null) {
                    callback.onResult(true, body);
                }else {
                    callback.onResult(false, null);
                }
            }
        });

    }
}
