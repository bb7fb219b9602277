/*
 * Fetches the update package into the app's external files directory under KeyProxy's file name,
 * with a progress dialog shown meanwhile, then hands it to the system installer. Dialog and
 * installer work is posted to the main thread, while the copy runs on the calling thread.
 */
package com.wangtuo.stores.install;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.callalin.proxy.KeyProxy;
import com.callalin.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the update at KeyProxy's app_url and opens the system installer on it.
 */
public class InstallApp {

    /**
     * Runs off the main thread: it blocks until the download ends.
     */
    public void downLoadFile(final Activity activity, final ProgressDialog progressDialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
        // FileOutputStream truncates, so each download replaces a file of the same name left by an
        // earlier run.
        File file = new File(activity.getExternalFilesDir(null), KeyProxy.INSTANCE.fileName);
        // Stays null if opening, reading or writing fails, so the dialog is dismissed and no
        // installer starts.
        Intent intent = null;
        try (InputStream in = new URL(KeyProxy.INSTANCE.app_url).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (IOException e) {
            Logger.error("WT_SDK", "下载失败", e);
        }
        // Copied to a final local because the anonymous Runnable can capture only effectively
        // final variables.
        final Intent installIntent = intent;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if (installIntent != null) {
                    activity.startActivity(installIntent);
                }
            }
        });
    }
}
