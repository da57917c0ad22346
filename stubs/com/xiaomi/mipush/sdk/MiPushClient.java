/*
 * Unlike the real client, which registers with its server, this stub ignores the app key, keeps a
 * random reg id in preferences, and fails set-alias only before registering.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push client (not served by any registry): the reg id is made once per
 * install and kept; register and alias results reach the app's PushMessageReceiver by broadcast.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    private static final String PREFS = "mipush";
    private static final long ERROR_NOT_REGISTERED = 70000001L;

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).commit();
        }
        Logger.log("register " + appId);
        deliver(context, new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L));
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void setAlias(Context context, String alias, String category) {
        long resultCode = getRegId(context) == null ? ERROR_NOT_REGISTERED : 0L;
        deliver(context, new MiPushCommandMessage(COMMAND_SET_ALIAS, Collections.singletonList(alias), resultCode));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void deliver(Context context, MiPushCommandMessage message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, message));
    }
}
