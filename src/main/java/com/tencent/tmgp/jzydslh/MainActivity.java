/*
 * Hosts a full-screen X5 web view that loads the game page from KeyProxy and gives the page native
 * login, payment, user info, logout and download services through named JS bridge handlers.
 * onCreate builds the managers and reads keys into KeyProxy, then binds the bridge and registers
 * handlers only if the network is connected; otherwise it shows a toast and stops, leaving
 * x5HandlerListener null. Lifecycle callbacks are forwarded mainly to the login manager, and
 * onResume picks the pay or login manager by the isPay flag that the login and pay handlers set.
 * The last finished page URL drives back navigation.
 */
package com.tencent.tmgp.jzydslh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.taltara.dszl.BuildConfig;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.wangtuo.stores.install.InstallApp;
import com.wangtuo.stores.manager.LoginManager;
import com.wangtuo.stores.manager.Paymanager;
import com.callalin.proxy.KeyProxy;
import com.callalin.tools.AndroidBug5497Workaround;
import com.callalin.tools.Base64Utils;
import com.callalin.tools.Logger;
import com.callalin.tools.NetworkUtil;
import com.callalin.tools.PermissionUtil;
import com.callalin.tools.RSAUtils;
import com.callalin.tools.ResourceUtils;
import com.callalin.tools.SPUtils;
import com.callalin.widget.ToastUtil;
import com.x5bridgelibrary.X5bridgeManager;
import com.x5bridgelibrary.jsbridge.BridgeHandler;
import com.x5bridgelibrary.jsbridge.CallBackFunction;
import com.x5bridgelibrary.listener.X5EventListener;
import com.x5bridgelibrary.listener.X5HandlerListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements X5EventListener {

    public String LOG_TAG = MainActivity.class.getSimpleName();
    private Activity sActivity;
    /**
     * Cleared by mHandler whenever it handles a message.
     */
    private static boolean isExit;
    private X5HandlerListener x5HandlerListener; //主线程发送数据对象
    /**
     * Static, so shared by all instances; updated on each page finish and handed to goback on back
     * press.
     */
    private static String webFinshUrl;//记录当前页面的地址
    /**
     * Holds the callback of the most recent bridge call; every handler that assigns it overwrites
     * the previous one.
     */
    public CallBackFunction callBackFunction;
    /**
     * Tells onResume whether the user is returning from a payment flow (true, set by PayForApp) or
     * a login flow (false, set by LoginForApp).
     */
    private static boolean isPay;

    /**
     * Key under which SPUtils stores the encrypted user info; written by LoginCallBackForApp, read
     * by InitForApp and blanked by LogoutForApp.
     */
    public String USERINFO = "USERINFO";

    private LoginManager loginManager = null;
    private Paymanager paymanager = null;
    private InstallApp installApp = null;

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消状态栏
        Window window = getWindow();
        // requestWindowFeature has to run before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        loginManager = new LoginManager();
        paymanager = new Paymanager();
        installApp = new InstallApp();
        // The login manager gets onCreate and the launching intent before anything else, so a
        // login result carried by that intent is handled on first start.
        loginManager.onCreate(this);
        loginManager.handleIntent(getIntent());
        // Keys must be loaded here, before web_url, public_key and gametag are read by the page
        // load and the handlers below.
        KeyProxy.INSTANCE.readKeyToProxy(this);
        setContentView(ResourceUtils.getLayoutIdByName(this, "activity_main2"));
        AndroidBug5497Workaround.assistActivity(this);
        PushAgent.getInstance(this).onAppStart();
        // Shared with the download handler, which hands it to downLoadFile.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在下载...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // Acquired in onResume and released in onPause; stays null when no PowerManager is
            // available, and both calls check for that.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
        }
        // Without a network, bridge setup, the permission request, the page load and every handler
        // registration are skipped, so x5HandlerListener stays null.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showLong(ResourceUtils.getStringIdByName(this, "network_unavailable"), this);
            return;
        }
        initX5HandlerListener();
        // Request code 1024 is the one onRequestPermissionsResult checks for.
        PermissionUtil.requestPermissions_PHONE_STORAGE(this, 1024);
        //启动游戏
        x5HandlerListener.loadUrl(KeyProxy.INSTANCE.web_url);
        //处理登陆数据回调
        x5HandlerListener.registerHandler("LoginForApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page sends JSON whose type field selects the login path; optInt yields 0
                // when it is absent. Malformed JSON is printed and the page gets no reply.
                callBackFunction = function;
                // Clearing isPay routes the next onResume to the login manager.
                isPay = false;
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Logger.info("WT_SDK", "JOSN:%s", data);
                int type = json.optInt("type");
                loginManager.login(MainActivity.this, type, json, callBackFunction);
            }
        });
        //登陆回调
        x5HandlerListener.registerHandler("LoginCallBackForApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    callBackFunction = function;
                    // res_data is RSA-encrypted with the configured public key, Base64-encoded and
                    // stored under USERINFO, then the original data is echoed back to the page.
                    // Any failure, such as a bad key, is only printed, and the page then gets no
                    // callback.
                    JSONObject jobj = new JSONObject(data);
                    String resData = jobj.optString("res_data");
                    byte[] encryptByte = RSAUtils.encryptData(resData.getBytes(), RSAUtils.loadPublicKey(KeyProxy.INSTANCE.public_key));
                    String userInfo = Base64Utils.encode(encryptByte);
                    SPUtils.putString(MainActivity.this, USERINFO, userInfo);
                    Logger.info("WT_SDK", "useinfo:%s", userInfo);
                    callBackFunction.onCallBack(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //游戏基本信息
        x5HandlerListener.registerHandler("InitForApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBackFunction = function;
                try {
                    // The reply carries gametag, a fixed sdktype of -1, the installed version name
                    // and the stored encrypted user info, which is empty after a logout.
                    JSONObject json = new JSONObject();
                    json.put("gametag", KeyProxy.INSTANCE.gametag);
                    json.put("sdktype", -1);
                    json.put("version", getAppVersionName(MainActivity.this));
                    json.put("userinfo", SPUtils.getString(MainActivity.this, USERINFO));
                    Logger.info("WT_SDK", "json:%s", json);
                    function.onCallBack(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //用户退出登陆注销时用
        x5HandlerListener.registerHandler("LogoutForApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBackFunction = function;
                try {
                    // Logout only blanks the stored user info; function is never invoked, so the
                    // page receives no reply.
                    SPUtils.putString(MainActivity.this, USERINFO, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //启动内购接口
        x5HandlerListener.registerHandler("PayForApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBackFunction = function;
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // isPay is set only after the JSON parses, so a malformed pay request leaves the
                // previous flag unchanged.
                isPay = true;
                int type = json.optInt("type");
                Logger.info("WT_SDK", "josn:%s", json);
                paymanager.pay(MainActivity.this, type, json, callBackFunction);
            }
        });
        x5HandlerListener.registerHandler("DownloadForApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Downloads run on the single-thread executor, off the UI thread; repeated
                // requests queue one after another, and the request data and callback are not
                // used.
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        installApp.downLoadFile(MainActivity.this, progressDialog);
                    }
                });

            }
        });
    }

    /**
     * These fields are initialized at construction, before onCreate runs, even though they are
     * declared after it.
     */
    ProgressDialog progressDialog;
    PowerManager.WakeLock mWakeLock;
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    @Override
    public int obtainLayoutId() {
        // Resolves the id of the view named "x5webview" at runtime by name.
        return ResourceUtils.getViewIdByName(this, "x5webview");
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    /**
     * 页面加载结束回调，记录当前网址
     */
    @Override
    public void onPageFinished(String url) {
        // Writes the static field through this; onBackPressed passes this URL to goback.
        this.webFinshUrl = url;
        Logger.info("WT_SDK", this.webFinshUrl);
    }

    public X5HandlerListener initX5HandlerListener() {
        // Registers this activity as listener and host with the bridge singleton and caches the
        // handler listener it returns; this must happen before loadUrl or registerHandler is used.
        x5HandlerListener = X5bridgeManager.getInstance().setX5EventListener(this)
                .setActivity(this).getX5HandlerListener();
        return x5HandlerListener;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        // After a payment flow only paymanager resumes; otherwise the login manager does. isPay
        // stays true until the next LoginForApp call.
        if (isPay) {
            paymanager.onResume();
        } else {
            loginManager.onResume(this);
            isPay = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (mWakeLock != null) {
            // Release pairs with the acquire in onResume, so the screen lock is held only while
            // the activity is in the foreground.
            mWakeLock.release();
        }
        loginManager.onPause(this);
    }

    /**
     * 触发当程序的第一个 Activity 重新启动时被调用
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loginManager.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginManager.onDestory(this);
        // Shutdown lets a queued download finish but rejects new tasks.
        singleThreadExecutor.shutdown();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loginManager.handleIntent(intent);
    }

    /**
     * 只有我们按下了Home键或者同样离开当前Activity进行的操作后才会激发onStop()方法。
     */
    @Override
    protected void onStop() {
        super.onStop();
        loginManager.onStop(this);
    }

    @Override
    public void onBackPressed() {
        //网页返回上一页，无网络时直接退出进程
        if (x5HandlerListener != null)
            x5HandlerListener.goback(webFinshUrl);
        // super.onBackPressed is never called, so back only navigates the web page; with no
        // network the whole process is killed instead.
        if (!NetworkUtil.isNetworkConnected(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the login manager before super, so results from activities started for
        // login are handled here.
        loginManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags need API 19 (KITKAT); they are reapplied whenever focus returns
        // because the system can clear them.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                //防止系统栏随着用户交互而再次出现
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denied permission, opens this app's settings page and
        // closes the activity.
        if (requestCode != 1024 || !hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns false on the first denied entry; an empty array counts as all granted, so {GRANTED,
     * DENIED} gives false and {} gives true.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the package named by BuildConfig.APPLICATION_ID and returns "" when the version
     * name is empty or the lookup throws.
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(BuildConfig.APPLICATION_ID, 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
