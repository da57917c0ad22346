package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Huawei push client's receiver base class (not served by any registry): turns
 * the client's broadcasts into onToken and onPushState.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    static final String EXTRA_TOKEN = "device_token";
    static final String EXTRA_PUSH_STATE = "push_state";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_PUSH_STATE.equals(intent.getAction())) {
            onPushState(context, intent.getBooleanExtra(EXTRA_PUSH_STATE, false));
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
