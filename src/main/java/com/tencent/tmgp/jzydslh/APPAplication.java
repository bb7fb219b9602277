/*
 * Extends the base application start-up by preloading the X5 web core and configuring Umeng
 * analytics for manual page collection and uncaught-exception capture.
 */
package com.tencent.tmgp.jzydslh;

import com.umeng.analytics.MobclickAgent;
import com.wangtuo.stores.app.WTAppLication;
import com.x5bridgelibrary.X5bridgeManager;

public class APPAplication extends WTAppLication {

  @Override
  public void onCreate() {
      super.onCreate();
      X5bridgeManager.getInstance().preInitX5Core(this);
      MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
      MobclickAgent.setCatchUncaughtExceptions(true);
  }
}
