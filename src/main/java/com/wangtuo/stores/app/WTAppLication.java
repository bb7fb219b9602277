/*
 * Sets up Umeng as the app process starts: analytics from the manifest's meta-data first, then
 * push registration, whose outcome is only logged.
 */
package com.wangtuo.stores.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.tools.Logger;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * Starts Umeng analytics and push with the key, channel and push secret of the manifest's
 * meta-data.
 */
public class WTAppLication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // GET_META_DATA is needed for metaData to be filled; without that flag the bundle is
            // not loaded.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            UMConfigure.init(this, metaData.getString("UMENG_APPKEY"), metaData.getString("UMENG_CHANNEL"),
                    UMConfigure.DEVICE_TYPE_PHONE, metaData.getString("UMENG_MESSAGE_SECRET"));
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, and push registration below still runs.
            Logger.error("WT_SDK", "友盟初始化失败", e);
        }
        // The device token arrives later through this callback and is only written to the log.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.info("WT_SDK", "推送注册成功 deviceToken: %s", deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.info("WT_SDK", "推送注册失败: %s %s", s, s1);
            }
        });
    }
}
