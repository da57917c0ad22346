/*
 * Unlike the real push service, this stub makes the token itself, a random value kept in the app's
 * preferences and broadcast at once, and its TokenResult carries nothing.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

/**
 * Stand-in for the Huawei push client (not served by any registry): the token is made once per
 * install and kept; it and the push state reach the app's PushReceiver by broadcast.
 */
public class HuaweiPush {
    public static final String PUSH_API = "HuaweiPush.API";

    public static class HuaweiPushApi {
        private static final String PREFS = "hms_push";

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            Context context = client.getContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).commit();
            }
            deliver(context, new Intent(PushReceiver.ACTION_TOKEN).putExtra(PushReceiver.EXTRA_TOKEN, token));
            return new PendingResult<>(new TokenResult());
        }

        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
            Context context = client.getContext();
            deliver(context, new Intent(PushReceiver.ACTION_PUSH_STATE).putExtra(PushReceiver.EXTRA_PUSH_STATE, enable));
        }

        private static void deliver(Context context, Intent intent) {
            context.sendBroadcast(intent.setPackage(context.getPackageName()));
        }
    }
}
