/*
 * Passes the page's WeChat payment order to the WeChat app and answers the page once the user
 * comes back, with no payment result in the answer. Types other than 1, and requests WeChat
 * refuses, get cancel at once.
 */
package com.wangtuo.stores.manager;

import android.app.Activity;

import com.callalin.constant.Consent;
import com.callalin.proxy.KeyProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.x5bridgelibrary.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * WeChat pay (type 1). The app hears no outcome: after WeChat took the request, the next onResume
 * answers "default" and the page asks its server.
 */
public class Paymanager {
    private CallBackFunction waitingCallback;

    public void pay(Activity activity, int type, JSONObject json, CallBackFunction callBackFunction) {
        if (type == 1) {
            PayReq req = new PayReq();
            // App id and partner id come from KeyProxy; the rest of the signed order comes from
            // the page's JSON, with missing fields becoming empty strings.
            req.appId = KeyProxy.INSTANCE.wx_app_id;
            req.partnerId = KeyProxy.INSTANCE.wx_app_partnerid;
            req.prepayId = json.optString("prepayid");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.packageValue = json.optString("package");
            req.sign = json.optString("sign");
            if (WXAPIFactory.createWXAPI(activity, KeyProxy.INSTANCE.wx_app_id, true).sendReq(req)) {
                waitingCallback = callBackFunction;
                return;
            }
        }
        callBackFunction.onCallBack(LoginManager.result(type, Consent.CANCEL, null, null));
    }

    public void onResume() {
        if (waitingCallback != null) {
            // DEFAULT means the outcome is unknown; clearing afterwards means each payment is
            // answered once.
            waitingCallback.onCallBack(LoginManager.result(1, Consent.DEFAULT, null, null));
            waitingCallback = null;
        }
    }
}
