/*
 * Handles WeChat SDK responses for this package and exposes the outcome of a login authorization
 * through static fields shared with the rest of the app. onCreate builds the SDK handle and passes
 * the launching intent to it; onNewIntent feeds later intents to the same handle, and each
 * response closes the activity.
 */
package cn.taltara.gamebox.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.callalin.proxy.KeyProxy;
import com.callalin.tools.Logger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    /**
     * Written together on ERR_OK from the SendAuth response, so a reader sees the code and the
     * state of the same authorization.
     */
    public static String CODE;
    public static String STATE;
    public static boolean lock = true;
    /**
     * Stays true until the next non-success response arrives, which clears it.
     */
    public static boolean isOK = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, KeyProxy.INSTANCE.wx_app_id, true);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would still return the original launch intent after this
        // delivery.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:     //用户拒绝帐号授权
                isOK = false;
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:    //用户取消
                isOK = false;
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:        //用户同意
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;   //使用微信SDK提供的类获取code
                Logger.info("WT_SDK", "WX login success state: %s", authResp.state);
                if (authResp != null) {
                    CODE = authResp.code;
                    STATE = authResp.state;
                    lock = true;
                    isOK = true;
                }
                finish();
                break;
            // Unlisted error codes fall through here and are treated as a failed login.
            default:
                isOK = false;
                finish();
                break;
        }
    }

}
