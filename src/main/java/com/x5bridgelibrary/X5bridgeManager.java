/*
 * Links a page in an X5 web view to native handlers: getX5HandlerListener builds the web view in
 * the listener's container, adds a Java object for the page to call, and injects a small
 * JavaScript bridge after each page finishes. Each call carries a numbered callback id; Java finds
 * the handler by name on the main thread and replies by running _reply with that id, which calls
 * the stored JavaScript callback once and drops it. setActivity and setX5EventListener must come
 * before getX5HandlerListener.
 */
package com.x5bridgelibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.x5bridgelibrary.jsbridge.BridgeHandler;
import com.x5bridgelibrary.jsbridge.CallBackFunction;
import com.x5bridgelibrary.listener.X5EventListener;
import com.x5bridgelibrary.listener.X5HandlerListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the page in a Tencent X5 web view and joins it to the app: after each page load the page
 * has window.WebViewJavascriptBridge.callHandler(name, data, responseCallback). The call reaches
 * the handler registered under name on the main thread, and the handler's reply goes to
 * responseCallback.
 */
public class X5bridgeManager {
    private static final String TAG = "X5bridgeManager";
    /**
     * Name under which the page sees {@link Bridge}.
     */
    public static final String BRIDGE_NAME = "X5Bridge";
    /**
     * The || keeps an existing bridge object if the script runs again on the same page, so the
     * counter and pending callbacks survive. Ids run cb0, cb1, and so on; a call without cb stores
     * nothing, so its reply is dropped. Data that is not a string is JSON-encoded first.
     */
    private static final String BRIDGE_SCRIPT = "window.WebViewJavascriptBridge=window.WebViewJavascriptBridge||{n:0,cbs:{},"
            + "callHandler:function(name,data,cb){var id='cb'+(this.n++);if(cb)this.cbs[id]=cb;"
            + BRIDGE_NAME + ".callHandler(name,typeof data=='string'?data:JSON.stringify(data),id);},"
            + "_reply:function(id,data){var cb=this.cbs[id];delete this.cbs[id];if(cb)cb(data);}};";
    /**
     * One shared instance per process; its activity and listener are whatever was set last.
     */
    private static X5bridgeManager instance;
    private X5EventListener x5EventListener;
    private Activity activity;

    public static synchronized X5bridgeManager getInstance() {
        if (instance == null) {
            instance = new X5bridgeManager();
        }
        return instance;
    }

    public void preInitX5Core(Context context) {
        // The result is only logged; nothing waits for the core to load.
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.i(TAG, "X5 core loaded: " + isX5);
            }
        });
    }

    public X5bridgeManager setX5EventListener(X5EventListener x5EventListener) {
        this.x5EventListener = x5EventListener;
        return this;
    }

    public X5bridgeManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Builds the web view inside the view of x5EventListener.obtainLayoutId() and returns what
     * drives it.
     */
    public X5HandlerListener getX5HandlerListener() {
        // Read once into a final local, so the client keeps this listener even if another is set
        // later.
        final X5EventListener listener = x5EventListener;
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injected at each finish because a new page starts without the bridge object;
                // calls made before this point find it undefined.
                view.evaluateJavascript(BRIDGE_SCRIPT, null);
                listener.onPageFinished(url);
            }
        });
        ((ViewGroup) activity.findViewById(listener.obtainLayoutId())).addView(webView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Bridge bridge = new Bridge(webView);
        // Only @JavascriptInterface methods are reachable from the page, so it can call
        // callHandler but not loadUrl or registerHandler.
        webView.addJavascriptInterface(bridge, BRIDGE_NAME);
        return bridge;
    }

    /**
     * The page's side of the bridge, and the app's handle on the web view.
     */
    public static class Bridge implements X5HandlerListener {
        private final WebView webView;
        /**
         * Registering a name twice replaces the earlier handler.
         */
        private final Map<String, BridgeHandler> handlers = new HashMap<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        Bridge(WebView webView) {
            this.webView = webView;
        }

        /**
         * Called by the page's script on the web view's own thread.
         */
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            // Posting to the main thread takes handlers off the web view's thread and lets them
            // touch views.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    // An unknown name gets no reply, so the page's callback stays stored in cbs.
                    if (handler == null) {
                        Log.w(TAG, "no handler for " + handlerName);
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String reply) {
                            // JSONObject.quote makes JavaScript string literals of id and reply,
                            // so a reply {"a":1} reaches the page as a string, not an object; a
                            // null reply becomes "".
                            webView.evaluateJavascript("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId)
                                    + "," + JSONObject.quote(reply) + ")", null);
                        }
                    });
                }
            });
        }

        @Override
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }

        @Override
        public void registerHandler(String handlerName, BridgeHandler handler) {
            handlers.put(handlerName, handler);
        }

        @Override
        public void goback(String url) {
            // With no back history the call does nothing.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }
}
