/*
 * Loads app settings from a properties file in the Activity's assets into public fields of one
 * enum instance, which other code reads directly. readKeyToProxy must run before those fields hold
 * anything but their initial values. It reads the file once, and later calls return at once. A
 * failed read leaves the flag unset, so the next call tries again.
 */
package com.callalin.proxy;

import android.app.Activity;
import android.content.res.AssetManager;

import com.callalin.constant.Consent;
import com.callalin.constant.ResourceName;
import com.callalin.tools.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * @description KeyProxy
 */
public enum KeyProxy {
    /**
     * Instance
     * <p>
     * 枚举
     */
    INSTANCE;

    //web url
    public String web_url = Consent.DEFAULT;
    //微信appId
    public String wx_app_id = Consent.DEFAULT;
    //微信wx_app_partnerid
    public String wx_app_partnerid = Consent.DEFAULT;
    //qq appId
    public String qq_app_id = Consent.DEFAULT;
    //微博 appId
    public String wb_app_id = Consent.DEFAULT;
    //微博 appScope
    public String wb_app_scope = Consent.DEFAULT;
    //微博 appRedirectUrl
    public String wb_app_redirect_url = Consent.DEFAULT;
    //公钥
    public String public_key=Consent.DEFAULT;
    // 游戏标签
    public String gametag=Consent.DEFAULT;
    // useragent
    public String useragent = "";
    //应用名称
    public String app_name = "";
    //应用url
    public String app_url = "";
    //文件名
    public String fileName = "";
    /**
     * 初始化标识
     */
    private boolean isInitialized = false;

    /**
     * @return 是否加载成功
     */
    public boolean readKeyToProxy(Activity activity) {
        // Once a load has succeeded, later calls skip the asset read, even when given a different
        // Activity.
        if (!isInitialized) {
            InputStreamReader reader = null;
            try {
                Properties properties = new Properties();
                // Reading through a UTF-8 reader rather than a raw stream lets non-ASCII values in
                // the file load as written.
                reader = new InputStreamReader(activity.getAssets().open(
                        ResourceName.CONFIG_FILE_NAME, AssetManager.ACCESS_BUFFER),
                        StandardCharsets.UTF_8);
                properties.load(reader);
                // Every key absent from the file yields Consent.DEFAULT; for app_name, app_url,
                // useragent and fileName this replaces an initial empty string.
                web_url = properties.getProperty(ResourceName.WEB_URL, Consent.DEFAULT);
                wx_app_id = properties.getProperty(ResourceName.WX_APP_ID, Consent.DEFAULT);
                wx_app_partnerid = properties.getProperty(ResourceName.WX_APP_PARTNERID, Consent.DEFAULT);
                qq_app_id = properties.getProperty(ResourceName.QQ_APP_ID, Consent.DEFAULT);
                wb_app_id = properties.getProperty(ResourceName.WB_APP_ID, Consent.DEFAULT);
                wb_app_scope = properties.getProperty(ResourceName.WB_APP_SCOPE, Consent.DEFAULT);
                wb_app_redirect_url = properties.getProperty(ResourceName.WB_APP_REDIRECT_URL, Consent.DEFAULT);
                public_key=properties.getProperty(ResourceName.PUBLIC_KEY, Consent.DEFAULT);
                app_name = properties.getProperty(ResourceName.APP_NAME, Consent.DEFAULT);
                app_url = properties.getProperty(ResourceName.APP_URL, Consent.DEFAULT);
                useragent = properties.getProperty(ResourceName.USERAGENT, Consent.DEFAULT);
                fileName = properties.getProperty(ResourceName.FILENAME, Consent.DEFAULT);
                gametag = properties.getProperty(ResourceName.GAMETAG, Consent.DEFAULT);
                // Set only after every field is assigned, so a true result means the whole file
                // was applied; if opening or loading fails, no field is touched.
                isInitialized = true;
            } catch (IOException e) {
                // The exception is logged, not rethrown, so the caller learns of failure only from
                // the false return.
                Logger.error("WT_SDK", "文件读取失败", e);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    Logger.warning("WT_SDK",
                            "reader 关闭异常", "KeyProxy InputStreamReader", e);
                }
            }
        }
        return isInitialized;
    }
}
