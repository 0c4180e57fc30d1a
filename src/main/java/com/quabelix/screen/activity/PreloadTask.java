/*
 * The fetch runs in runInBackground and leaves version null on failure. onPostExecuteSafe then
 * compares on the main thread, so a failed fetch or a missing row shows nothing.
 */
package com.quabelix.screen.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.quabelix.R;
import com.quabelix.model.AppVersion;
import com.quabelix.util.LoadingTask;
import com.quabelix.util.Logger;
import com.parse.ParseException;

/**
 * Reads the server's Version object at start and tells the user when its androidVersionCode is
 * above the installed versionCode. No dialog is shown while it runs.
 */
public class PreloadTask extends LoadingTask {

    /**
     * Written on the worker thread and read in onPostExecuteSafe; null means the server gave no
     * answer.
     */
    private AppVersion version;

    public PreloadTask(Context context) {
        super(context, false);
    }

    @Override
    protected Void runInBackground(Void... params) {
        try {
            // getFirst throws when the query finds no row, so an empty Version class is logged
            // like any other failure.
            version = AppVersion.getVersionQuery().getFirst();
        } catch (ParseException e) {
            Logger.log("PreloadTask", e.getMessage());
        }
        return super.runInBackground(params);
    }

    @Override
    protected void onPostExecuteSafe(Void result) {
        super.onPostExecuteSafe(result);
        try {
            int installed = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionCode;
            // Example: a server code of 12 against an installed 11 shows the toast; an equal or
            // lower code shows nothing.
            if (version != null && version.getAndroidVersionCode() > installed) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.msg_update_available),
                        Toast.LENGTH_LONG).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Raised if the app's own package is not found; the toast is skipped and the error is
            // only logged.
            Logger.log("PreloadTask", e.getMessage());
        }
    }
}
