/*
 * A RetryRequest Starter that sends one audit request through the given UploadClient each time
 * start is called. It hands the answer to the retry callback by way of UserInfoFetchTask.resultOf.
 */
package com.cs.bd.buytracker.config.upload;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfoResponse;
import com.cs.bd.buytracker.netretry.RetryRequest;
import com.cs.bd.buytracker.upload.UploadClient;
import com.cs.bd.buytracker.upload.UserInfoFetchTask;

/** Sends the activation (the timed audit request); success depends on the body's own flag. */
public class ActivateUserTask implements RetryRequest.Starter<UserInfoResponse> {

    private final UploadClient client;

    public ActivateUserTask(UploadClient client) {
        this.client = client;
    }

    @Override
    public void start(final RetryRequest.ResultCallback<UserInfoResponse> callback) {
        client.requestAudit(UserInfoFetchTask.resultOf(callback));
    }
}
