package com.cs.bd.buytracker.data.http.model.vrf;

/** Body of the event-upload answer; only its HTTP status is read. */
public class EventUpResponse {
}
