/*
 * Adapts an IAsyncController to AsyncTask by forwarding each stage to the worker. A
 * RequestException from a stage is stored in mException instead of being thrown, and is delivered
 * on the UI thread in onPostExecute.
 */
package com.zalravio.wilda.controller;

import android.os.AsyncTask;

import com.zalravio.wilda.network.RequestException;

/**
 * The AsyncTask that runs one IAsyncController. The result goes to onBackgroundJobComplete, a
 * RequestException to onFailure; a cancelled task delivers neither.
 */
public class AsyncManager<Params, Result> extends AsyncTask<Params, Void, Result> {

    private final IAsyncController<Params, Result> mWorker;
    /**
     * Set in onPreExecute on the UI thread or in doInBackground on the worker thread, then read in
     * onPostExecute; AsyncTask runs these stages in order, so no lock is used.
     */
    private RequestException mException;

    public AsyncManager(IAsyncController<Params, Result> worker) {
        mWorker = worker;
    }

    public IAsyncController<Params, Result> getWorker() {
        return mWorker;
    }

    @Override
    protected void onPreExecute() {
        try {
            mWorker.onPreExecute();
        } catch (RequestException e) {
            mException = e;
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        // A failed onPreExecute skips the job; onPostExecute reports the failure.
        if (mException != null) {
            return null;
        }
        try {
            return mWorker.doInBackground(params);
        } catch (RequestException e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // A null result with no stored exception still counts as success.
        if (mException == null) {
            mWorker.onBackgroundJobComplete(result);
        } else {
            mWorker.onFailure(mException);
        }
        mWorker.onPostExecute();
    }

    @Override
    protected void onCancelled() {
        // On cancel, neither the result nor a stored failure reaches the worker.
        mWorker.onPostExecute();
    }
}
