package com.dorrobex.modulePush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

/**
 * Huawei push callbacks: the token goes to the module as a type 1 broadcast and the push state as
 * type 2, as MiMessageReceiver does for type 3.
 */
public class HwMessageReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        Log.i("pushlog", "HW收到token");
        Intent intent = new Intent(MiMessageReceiver.ACTION_UPDATEUI);
        // setPackage limits delivery to this app, so only receivers in this package, such as the
        // one pushService registers, get the token.
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 1);
        intent.putExtra("token", token);
        context.sendBroadcast(intent);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        // This uses MiMessageReceiver's action so one receiver handles every vendor. The "type"
        // extra tells the callbacks apart.
        Intent intent = new Intent(MiMessageReceiver.ACTION_UPDATEUI);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 2);
        intent.putExtra("pushState", pushState);
        context.sendBroadcast(intent);
    }
}
