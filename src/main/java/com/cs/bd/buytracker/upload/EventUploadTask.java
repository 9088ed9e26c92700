/*
 * Adapts a single Event upload through UploadClient to RetryRequest, so each start() sends the
 * event once and reports one result.
 */
package com.cs.bd.buytracker.upload;

import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.EventUpResponse;
import com.cs.bd.buytracker.netretry.RetryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventUploadTask implements RetryRequest.Starter<EventUpResponse> {

    private final Event event;
    private UploadClient client;

    public EventUploadTask(Event event, UploadClient client) {
        this.event = event;
        this.client = client;
    }


    @Override
    public void start(final RetryRequest.ResultCallback<EventUpResponse> callback) {
        client.uploadEvent(event, new Callback<EventUpResponse>() {
            @Override
            public void onFailure(Call<EventUpResponse> call, Throwable t) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponse(Call<EventUpResponse> call, Response<EventUpResponse> response) {
                EventUpResponse body = response.body();
                // Only status 200 counts as success; any other code, such as 201 or 500, reports
                // failure but still passes on the body, which may be null.
                if(200 == response.code()) {
                    callback.onResult(true, body);
                    return;
                }
                callback.onResult(false, body);
            }
        });
    }




}
