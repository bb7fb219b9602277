/*
 * Plays the page's bridge calls through MainActivity under Robolectric and checks the JSON
 * replies, the stored preferences and the started activities. It covers user info kept with RSA
 * encryption, WeChat login and pay both with WeChat absent and with it faked as installed, and the
 * update download from a local HTTP server.
 */
package com.tencent.tmgp.jzydslh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.callalin.proxy.KeyProxy;
import com.callalin.tools.SPUtils;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import cn.taltara.gamebox.wxapi.WXEntryActivity;

/**
 * The page's bridge calls, played through MainActivity as the page's script makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void initLoginCallBackAndLogout() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Page page = new Page();
        // A fresh key pair lets the test decrypt what the app encrypts; it is set before
        // LoginCallBackForApp so that call uses it.
        KeyProxy.INSTANCE.public_key = android.util.Base64.encodeToString(keys.getPublic().getEncoded(), 0);

        JSONObject init = new JSONObject(page.call("InitForApp", "{}"));
        assertEquals("gamebox", init.getString("gametag"));
        assertEquals(-1, init.getInt("sdktype"));
        assertEquals("2.0", init.getString("version"));
        // userinfo is empty until a login callback has stored data.
        assertEquals("", init.getString("userinfo"));

        String data = "{\"res_data\":\"uid=7&token=游戏\"}";
        // The reply echoes the data, and USERINFO must hold res_data encrypted with the public key
        // and Base64-encoded, as decrypting with the private key checks.
        assertEquals(data, page.call("LoginCallBackForApp", data));
        String userInfo = SPUtils.getString(page.activity, "USERINFO");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertEquals("uid=7&token=游戏", new String(cipher.doFinal(android.util.Base64.decode(userInfo, 0))));
        assertEquals(userInfo, new JSONObject(page.call("InitForApp", "{}")).getString("userinfo"));

        // Logout replies with null and clears USERINFO, so the next InitForApp shows it empty
        // again.
        assertNull(page.call("LogoutForApp", "{}"));
        assertEquals("", new JSONObject(page.call("InitForApp", "{}")).getString("userinfo"));
    }

    /**
     * Makes WeChat look installed, as the SDK checks it, so that it takes requests.
     */
    private static void installWeChat() throws Exception {
        // The SDK compares the installed package's signature with this declared constant, so
        // reflection copies it rather than spelling it out.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * Sends WeChat's login answer to the app as WeChat does, and runs the activity it starts.
     */
    private static void answerLogin(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // s1 matches the state the login calls send and must come back in the success reply.
        resp.state = "s1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "cn.taltara.gamebox";
        args.targetClassName = "cn.taltara.gamebox.wxapi.WXEntryActivity";
        args.content = "weixin://sendresp?appid=" + KeyProxy.INSTANCE.wx_app_id;
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = new android.os.Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Under Robolectric send only records the started intent; building WXEntryActivity from it
        // lets the activity handle the answer.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, sent).setup();
    }

    @Test
    public void weChatLoginAndPay() throws Exception {
        Page page = new Page();
        // With WeChat absent sendReq is refused, so both calls are cancelled at once; login type 2
        // is cancelled, and data that is not JSON is expected to get no reply.
        assertEquals("{\"type\":1,\"result\":\"cancel\"}", page.call("LoginForApp", "{\"type\":1,\"state\":\"s1\"}"));
        assertEquals("{\"type\":1,\"result\":\"cancel\"}", page.call("PayForApp", "{\"type\":1,\"prepayid\":\"p\"}"));
        assertEquals("{\"type\":2,\"result\":\"cancel\"}", page.call("LoginForApp", "{\"type\":2}"));
        assertNull(page.call("LoginForApp", "not json"));
        assertNull(page.call("PayForApp", "not json"));

        installWeChat();
        String login = page.send("LoginForApp", "{\"type\":1,\"state\":\"s1\"}");
        // Once WeChat has taken the request, no reply comes until the activity resumes.
        assertNull(page.reply(login));
        // Pause, answer, then resume mimics leaving for WeChat and coming back with its result.
        page.controller.pause();
        answerLogin(BaseResp.ErrCode.ERR_OK, "c0de");
        page.controller.resume();
        assertEquals("{\"type\":1,\"result\":\"success\",\"code\":\"c0de\",\"state\":\"s1\"}", page.reply(login));
        // A second login with no answer from WeChat gets cancel, so the earlier success is not
        // reused.
        login = page.send("LoginForApp", "{\"type\":1,\"state\":\"s1\"}");
        page.controller.pause().resume();
        assertEquals("{\"type\":1,\"result\":\"cancel\"}", page.reply(login));

        login = page.send("LoginForApp", "{\"type\":1,\"state\":\"s1\"}");
        page.controller.pause();
        // A denied authorization also reaches the page as cancel.
        answerLogin(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        page.controller.resume();
        assertEquals("{\"type\":1,\"result\":\"cancel\"}", page.reply(login));
    }

    @Test
    public void downloadOpensTheInstaller() throws Exception {
        byte[] apk = "update bytes".getBytes();
        // Port 0 picks a free port; the real one is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gamebox.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            Page page = new Page();
            String site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            KeyProxy.INSTANCE.app_url = site + "gamebox.apk";
            shadowOf(page.activity).clearNextStartedActivities();
            // The started intent is read right after send, so the download must be done within the
            // call.
            page.send("DownloadForApp", "{}");
            Intent installer = shadowOf(page.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            File file = new File(page.activity.getExternalFilesDir(null), "gamebox.apk");
            assertEquals(Uri.fromFile(file), installer.getData());
            // The file under KeyProxy's file name must hold exactly the served bytes.
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

            KeyProxy.INSTANCE.app_url = site + "missing.apk";
            // A 404 makes openStream throw, so no installer is started.
            page.send("DownloadForApp", "{}");
            assertNull(shadowOf(page.activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }
}
