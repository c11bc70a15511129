package com.soldelin.sdm.util;

/**
 * Receives the start and the result of a background task, both on the main thread.
 */
public interface TaskCallback {
    void onPreExecute();

    void onPostExecute(Object result);
}
