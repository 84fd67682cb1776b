/*
 * Startup activity: onCreate registers itself as Payment.activity, loads the pay info, then sets
 * up Umeng analytics in game mode, so Payment.CHANNELID is read only after Payment.initPayInfo has
 * run.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

public class AppActivity extends Activity {
    private static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Payment.activity = this;
        Payment.initPayInfo();
        // 友盟统计: 游戏场景
        UMConfigure.init(this, UMENG_APPKEY, Payment.CHANNELID, UMConfigure.DEVICE_TYPE_PHONE, null);
        // The game scenario type is set after UMConfigure.init and before UMGameAgent.init.
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
        UMGameAgent.init(this);
    }
}
