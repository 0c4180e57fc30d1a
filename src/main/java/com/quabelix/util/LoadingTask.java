/*
 * AsyncTask base that can show a ProgressDialog while work runs. onPreExecute shows the dialog on
 * the UI thread, doInBackground hands off to runInBackground, and onPostExecute passes the result
 * to onPostExecuteSafe, which dismisses the dialog. Subclasses override those two hooks and should
 * call super in onPostExecuteSafe so the dialog closes.
 */
package com.quabelix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class LoadingTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ProgressDialog progressDialog;
    private String message;
    private boolean showProgress = true;

    public LoadingTask(Context context) {
        this.context = context;
    }

    public LoadingTask(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    public LoadingTask(Context context, String message) {
        this.context = context;
        setMessage(message);
    }

    public LoadingTask(Context context, String message, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
        this.message = message;
    }

    public Context getContext() {
        return context;
    }

    /**
     * By default this does nothing and returns null; subclasses put their background work here.
     */
    protected Void runInBackground(Void... params) {
        return null;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Dismisses only a dialog that was created and is still showing, so tasks built with
     * showProgress false also finish cleanly.
     */
    protected void onPostExecuteSafe(Void result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onPostExecuteSafe(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //Show a ProgressDialog with the message while the task is processing.
        if (showProgress) {
            // The context has to be able to host a dialog, such as an Activity. The message is
            // null when a constructor without one was used.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }
}
