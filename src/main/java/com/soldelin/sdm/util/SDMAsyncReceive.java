package com.soldelin.sdm.util;

import android.os.AsyncTask;

import com.soldelin.sdm.SDMShared;

/**
 * Applies an SDMFunction off the main thread and hands its Response, on the main thread, to a
 * TaskCallback, to a ResponseListener or, tagged, to the event bus. Nothing is handed on after
 * cancel.
 */
public class SDMAsyncReceive<T> extends AsyncTask<Void, Void, Response> {
    private final SDMFunction<?, Response> function;
    private TaskCallback taskCallback;
    private ResponseListener listener;
    private String tag;

    public SDMAsyncReceive(SDMFunction<?, Response> function, TaskCallback taskCallback) {
        this.function = function;
        this.taskCallback = taskCallback;
    }

    public SDMAsyncReceive(SDMFunction<?, Response> function, ResponseListener listener) {
        this.function = function;
        this.listener = listener;
    }

    public SDMAsyncReceive(SDMFunction<?, Response> function, String tag) {
        this.function = function;
        this.tag = tag;
    }

    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        if (taskCallback != null)
            taskCallback.onPreExecute();
    }

    @Override
    protected Response doInBackground(Void... params) {
        return function.apply();
    }

    @Override
    protected void onPostExecute(Response response) {
        if (taskCallback != null)
            taskCallback.onPostExecute(response);
        else if (listener != null)
            listener.onResponseReceived(response);
        else if (tag != null) {
            response.setTag(tag);
            SDMShared.getDispatcher().dispatch(response, Response.class, false);
        }
    }
}
