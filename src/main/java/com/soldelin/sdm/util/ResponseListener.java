package com.soldelin.sdm.util;

/**
 * Receives the Response of an SDMAsyncReceive on the main thread.
 */
public interface ResponseListener {
    void onResponseReceived(Response response);
}
