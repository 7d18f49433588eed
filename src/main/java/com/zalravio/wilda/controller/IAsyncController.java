/*
 * Splits a background job into setup on the UI thread, one step off it, and result, failure and
 * cleanup callbacks back on the UI thread.
 */
package com.zalravio.wilda.controller;

import com.zalravio.wilda.network.RequestException;

/**
 * One background job, run by an AsyncManager. Every method except doInBackground runs on the UI
 * thread.
 */
public interface IAsyncController<Params, Result> {

    /**
     * Throwing here makes AsyncManager skip doInBackground and call onFailure instead.
     */
    public void onPreExecute() throws RequestException;

    /**
     * Runs off the UI thread. A RequestException thrown here is handed to onFailure.
     */
    public Result doInBackground(Params... params) throws RequestException;

    /**
     * Called only when neither stage threw; the result may be null.
     */
    public void onBackgroundJobComplete(Result result);

    public void onFailure(RequestException exception);

    /**
     * Called last, whether the job succeeded, failed or was cancelled.
     */
    public void onPostExecute();
}
