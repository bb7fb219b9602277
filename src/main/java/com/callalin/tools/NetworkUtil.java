/*
 * Offers two connectivity checks: a static one that asks the system for the active network, and an
 * instance one that pings a public host from a child process.
 */
package com.callalin.tools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;

public class NetworkUtil {

    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the system returns null, which is reported as not connected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }


    public boolean isNetworkOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process mProcess = runtime.exec("ping -c 3 www.baidu.com");
            // waitFor blocks the calling thread until the three pings end; only exit status 0
            // counts as online.
            int mExitValue = mProcess.waitFor();
            Log.i("Avalible", "Process:" + mExitValue);
            return mExitValue == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }
}
