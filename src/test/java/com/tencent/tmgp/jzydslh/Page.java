package com.tencent.tmgp.jzydslh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.tools.ResourceUtils;
import com.x5bridgelibrary.X5bridgeManager;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * Plays the game page under Robolectric, where no script runs: MainActivity is started from its
 * launcher intent, the page load ends, and each bridge call goes to the object that the page's
 * script would call. A reply is read back from the script that the app runs in the page.
 */
class Page {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    WebView web;
    private int calls;

    Page() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        ViewGroup box = activity.findViewById(ResourceUtils.getViewIdByName(activity, "x5webview"));
        if (box.getChildCount() > 0) {
            web = (WebView) ((com.tencent.smtt.sdk.WebView) box.getChildAt(0)).getView();
            shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        }
    }

    /**
     * @return the id that the reply to this call will carry
     */
    String send(String name, String data) throws Exception {
        String id = "cb" + calls++;
        Object bridge = shadowOf(web).getJavascriptInterface(X5bridgeManager.BRIDGE_NAME);
        bridge.getClass().getMethod("callHandler", String.class, String.class, String.class)
                .invoke(bridge, name, data, id);
        settle();
        return id;
    }

    /**
     * @return the reply to the call, or null when the page got none
     */
    String reply(String id) throws Exception {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        if (script == null || !script.startsWith("WebViewJavascriptBridge._reply(")) {
            return null;
        }
        JSONArray args = new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]");
        return id.equals(args.getString(0)) ? args.getString(1) : null;
    }

    String call(String name, String data) throws Exception {
        return reply(send(name, data));
    }

    /**
     * Waits for the download executor, then runs what it posted to the main thread.
     */
    void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        activity.singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
