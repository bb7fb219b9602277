/*
 * Checks the app's start under Robolectric: SDK setup and the first page load, the offline toast,
 * config loading after a failed try, the permission refusal path, and immersive mode, the wake
 * lock and Back. Each test builds the activity through Page and inspects shadows of the platform
 * objects it touched.
 */
package com.tencent.tmgp.jzydslh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.callalin.proxy.KeyProxy;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheGamePage() {
        // Umeng and X5 must both be set up by the application before the activity is built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof APPAplication);
        assertTrue(UMConfigure.getInitStatus());
        assertTrue(QbSdk.getIsInitX5Environment());
        Page page = new Page();
        assertNotNull(page.web);
        assertEquals("http://127.0.0.1:8000/index.html", shadowOf(page.web).getLastLoadedUrl());
        // The activity is expected to ask for permissions on start with request code 1024.
        assertEquals(1024, shadowOf(page.activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void offlineShowsToastAndNoPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so no web view is created and the
        // toast is shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        Page page = new Page();
        assertNull(page.web);
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An activity whose assets lack the config file.
     */
    public static class NoConfigActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // The system's assets hold none of the app's files, so the config read fails.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void keysLoadAfterAFailedTry() throws Exception {
        // Reset by reflection because an earlier test may already have loaded the keys, and this
        // test needs a first read that fails.
        Field initialized = KeyProxy.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.set(KeyProxy.INSTANCE, false);
        assertFalse(KeyProxy.INSTANCE.readKeyToProxy(Robolectric.buildActivity(NoConfigActivity.class).get()));
        // After the failed read the keys are not marked loaded, so the next activity, with the
        // real assets, loads them.
        assertTrue(KeyProxy.INSTANCE.readKeyToProxy(Robolectric.buildActivity(Activity.class).get()));
        assertEquals("游戏盒子", KeyProxy.INSTANCE.app_name);
        assertEquals("gamebox.apk", KeyProxy.INSTANCE.fileName);
        assertEquals("all", KeyProxy.INSTANCE.wb_app_scope);
    }

    @Test
    public void refusedPermissionOpensSettingsAndFinishes() {
        Page page = new Page();
        String[] permissions = {"android.permission.READ_PHONE_STATE"};
        // A granted answer keeps the activity running.
        page.activity.onRequestPermissionsResult(1024, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(page.activity.isFinishing());
        // Clears earlier intents, so the next one read comes from the refusal.
        shadowOf(page.activity).clearNextStartedActivities();
        // A refusal opens this app's details page in Settings and finishes the activity.
        page.activity.onRequestPermissionsResult(1024, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.taltara.gamebox", settings.getDataString());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void focusWakeLockAndBack() {
        Page page = new Page();
        // Gaining focus applies immersive sticky mode with hidden navigation; only those two bits
        // are compared.
        page.activity.onWindowFocusChanged(true);
        int flags = page.activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The wake lock is expected to be held only while the activity is resumed.
        page.controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        page.controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        shadowOf(page.web).setCanGoBack(true);
        // With history, Back goes back once in the web view instead of finishing.
        page.activity.onBackPressed();
        assertEquals(1, shadowOf(page.web).getGoBackInvocations());
        assertFalse(page.activity.isFinishing());
    }
}
