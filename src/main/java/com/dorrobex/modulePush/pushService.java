package com.dorrobex.modulePush;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Background service started by the push init calls; while it runs, an UpdateUIBroadcastReceiver
 * takes the ACTION_UPDATEUI broadcasts (types 1 to 3) of the push receivers.
 */
public class pushService extends Service {
    private APIModulePush.UpdateUIBroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastReceiver = new APIModulePush.UpdateUIBroadcastReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(broadcastReceiver, new IntentFilter(MiMessageReceiver.ACTION_UPDATEUI));
    }

    @Override
    public void onDestroy() {
        // This must pair with the registration in onCreate. Unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // With no binder, the service can only be started, not bound.
        return null;
    }
}
