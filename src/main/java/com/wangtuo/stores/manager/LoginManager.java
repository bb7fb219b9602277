/*
 * Drives WeChat login for the page's bridge calls: onCreate registers the app with WeChat, login
 * sends an authorization request and keeps the page's callback, and the next onResume answers it
 * from what WXEntryActivity recorded. A type other than 1, or a request WeChat will not take, gets
 * cancel at once. Calls must follow the activity's lifecycle: onCreate before login, onDestory
 * last.
 */
package com.wangtuo.stores.manager;

import android.app.Activity;
import android.content.Intent;

import com.callalin.constant.Consent;
import com.callalin.proxy.KeyProxy;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.x5bridgelibrary.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

import cn.taltara.gamebox.wxapi.WXEntryActivity;

/**
 * WeChat login (type 1). WeChat's answer reaches WXEntryActivity; the page hears it on the next
 * onResume.
 */
public class LoginManager {
    private IWXAPI iwxapi;
    /**
     * The page's callback of a WeChat login (type 1) that WeChat took, until it is answered.
     */
    private CallBackFunction waitingCallback;

    public void onCreate(Activity activity) {
        // KeyProxy has to be filled before wx_app_id is read below.
        KeyProxy.INSTANCE.readKeyToProxy(activity);
        iwxapi = WXAPIFactory.createWXAPI(activity, KeyProxy.INSTANCE.wx_app_id, true);
        iwxapi.registerApp(KeyProxy.INSTANCE.wx_app_id);
    }

    public void handleIntent(Intent intent) {
    }

    public void login(Activity activity, int type, JSONObject json, CallBackFunction callBackFunction) {
        if (type == 1) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WeChat returns state with its answer, and it reaches the page in the success reply;
            // a missing state becomes an empty string.
            req.state = json.optString("state");
            if (iwxapi.sendReq(req)) {
                // Kept only when WeChat took the request; a later login before onResume replaces
                // it, and only the latest callback is answered.
                waitingCallback = callBackFunction;
                return;
            }
        }
        callBackFunction.onCallBack(result(type, Consent.CANCEL, null, null));
    }

    public void onResume(Activity activity) {
        if (waitingCallback == null) {
            return;
        }
        // Cleared before answering, so each callback is answered once even if the activity resumes
        // again.
        CallBackFunction callBackFunction = waitingCallback;
        waitingCallback = null;
        // Clearing lock keeps one success from being reported again for a later login.
        if (WXEntryActivity.isOK && WXEntryActivity.lock) {
            WXEntryActivity.lock = false;
            callBackFunction.onCallBack(result(1, Consent.SUCCESS, WXEntryActivity.CODE, WXEntryActivity.STATE));
        } else {
            callBackFunction.onCallBack(result(1, Consent.CANCEL, null, null));
        }
    }

    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestory(Activity activity) {
        iwxapi.detach();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * @return the page's reply: {"type":type,"result":result}, with code and state when code is given
     */
    static String result(int type, String result, String code, String state) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type).put("result", result);
            // Example: result(1, Consent.SUCCESS, "c0de", "s1") gives
            // {"type":1,"result":"success","code":"c0de","state":"s1"}; with a null code only type
            // and result appear.
            if (code != null) {
                json.put("code", code).put("state", state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
