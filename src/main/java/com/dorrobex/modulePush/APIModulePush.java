/*
 * Bridges JavaScript calls from a UZModule web view to the Huawei push client and MiPush, and
 * hands push events back to script. Each jsmethod_ starts the push service, starts or queries a
 * client, or stores a UZModuleContext. The static callback fields let the static broadcast
 * receiver answer script later, when a token or notification click arrives as a broadcast whose
 * integer type picks the event. Huawei calls need jsmethod_initHwPush first, because client stays
 * null until then. A click that arrives while the app is not running is kept through Utils for
 * jsmethod_openAppGetMsg.
 */
package com.dorrobex.modulePush;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrobex.moduleUtils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class APIModulePush extends UZModule implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    final static int ACTIVITY_REQUEST_CODE_A = 100;
    /**
     * Parsed list of string maps from jsonVoice. It is written by jsmethod_openOrClose and, being
     * static, is shared by all module instances.
     */
    private static List<Map<String, String>> listVoice;
    public final String TAG = "pushlog";
    public UpdateUIBroadcastReceiver broadcastReceiver;
    /**
     * Built by jsmethod_initHwPush; the other Huawei methods check it for null and for a live
     * connection before use.
     */
    public HuaweiApiClient client;
    /**
     * Static so the static receiver can reach it; it is set by jsmethod_notificationOnClick and
     * answered on type 4 broadcasts.
     */
    public static UZModuleContext onClickJsCallback;

    public APIModulePush(UZWebView webView) {
        super(webView);
    }

    public static UZModuleContext initPushJsCallback;
    /**
     * Latest caller of jsmethod_getHwToken. The token reaches script through this field when a
     * type 1 broadcast arrives, not through the getToken result callback.
     */
    public static UZModuleContext getHwTokenJsCallback;

    public void jsmethod_initHwPush(final UZModuleContext moduleContext) {
        /**
         * 启动后台服务
         */
        Intent intent = new Intent(getContext(), com.dorrobex.modulePush.pushService.class);
        getContext().startService(intent);
        // Kept in a static field so a later reply to script can come from outside this call; the
        // connection outcome itself is only logged by onConnected and onConnectionFailed.
        initPushJsCallback = moduleContext;
        /**
         * 应用启动初始化代码
         */
        client = new HuaweiApiClient.Builder(moduleContext.getContext())
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The outcome arrives through the connection callbacks registered above, which here only
        // log it.
        client.connect(getContext());
    }

    public void jsmethod_setReceiveNormalMsg(UZModuleContext moduleContext) {
        /**
         * 设置接收push消息，true表示接收push消息，false表示不接收
         */
        boolean flag = moduleContext.optBoolean("flag");
        // The client field is null until jsmethod_initHwPush has run; nothing is set before that.
        if (client == null) {
            Log.i(TAG, "设置是否接收push消息失败，原因：HuaweiApiClient未初始化");
            return;
        }
        // When not connected, the flag is not applied; a reconnect starts instead, and script must
        // call again once it succeeds.
        if (!client.isConnected()) {
            Log.i(TAG, "设置是否接收push消息失败，原因：HuaweiApiClient未连接");
            client.connect(getContext());
        } else {
            if (flag) {
                Log.i(TAG, "允许应用接收push消息");
            } else {
                Log.i(TAG, "禁止应用接收push消息");
            }
            HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(client, flag);
        }
    }


    //getHuaweiPush token
    public void jsmethod_getHwToken(final UZModuleContext moduleContext) {
        // Stored before the checks, so a later type 1 broadcast can still answer this caller even
        // when this call only starts a reconnect.
        getHwTokenJsCallback = moduleContext;
        if (client == null) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未初始化");
            return;
        }

        /**
         * HuaweiApiClient未连接时，无法获取结果
         */
        if (!client.isConnected()) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            client.connect(getContext());
        } else {
            /**
             * 获取token（异步方法）
             * 此方法为异步方法，意味着方法会立即返回，而业务结果需要设置回调后才能获得
             */
            Log.i(TAG, "异步接口获取push token");
            // The callback below only logs; the token itself comes as a type 1 broadcast to
            // UpdateUIBroadcastReceiver.
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {

                @Override
                public void onResult(TokenResult result) {
                    /**
                     * 处理异步获取的返回结果
                     */
                    Log.i(TAG, "异步接口获取push token 等待发送广播");
                }
            });
        }
    }

    public void jsmethod_initMiPush(final UZModuleContext moduleContext) {

        /**
         * 启动后台服务
         */
        Intent intent = new Intent(getContext(), com.dorrobex.modulePush.pushService.class);
        getContext().startService(intent);
        initPushJsCallback = moduleContext;
        //todo 需要修改 默认的参数app_id  app_Key 等参数
        String APP_ID = moduleContext.optString("APP_ID", "YOUR_MIPUSH_APP_ID");
        String APP_KEY = moduleContext.optString("APP_KEY", "YOUR_MIPUSH_APP_KEY");
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                Log.i(TAG, "log0-------" + tag);
            }

            @Override
            public void log(String content, Throwable t) {
                Log.i(TAG, "log1-------" + content, t);
            }

            @Override
            public void log(String content) {
                Log.i(TAG, "log2-------" + content);
            }
        };
        // Sends MiPush SDK logging to Logcat under the pushlog tag.
        Logger.setLogger(getContext(), newLogger);
        // 只在主进程中注册
        ActivityManager am = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getContext().getPackageName();
        int myPid = android.os.Process.myPid();
        // registerPush runs only for an entry with this process's pid whose name is the package
        // name, i.e. the main process. In a secondary process such as one named package:push,
        // nothing matches and registration is skipped.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            Log.i(TAG, "info.pid: " + myPid + "----" + info.processName + "---" + mainProcessName + "---" + info.pid);
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                Log.i(TAG, "jsmethod_initMiPush: 2");
                MiPushClient.registerPush(getContext(), APP_ID, APP_KEY);
            }
        }
        Log.i(TAG, "jsmethod_initMiPush: 1");
    }

    public void jsmethod_getMiPushRegId(final UZModuleContext moduleContext) {
        // Answers at once with whatever id MiPush holds now; it does not wait for
        // onReceiveRegisterResult.
        String regId = MiPushClient.getRegId(getContext());
        Log.i(TAG, "jsmethod_getMiPushRegId: ----" + regId);
        if (moduleContext != null) {
            Map<String, String> ret = new HashMap();
            ret.put("regId", regId);
            JSONObject retJson = new JSONObject(ret);
            moduleContext.success(retJson, false);
        }
    }

    public void jsmethod_setAlias(final UZModuleContext moduleContext) {
        String alias = moduleContext.optString("alias");
        // This only submits the request; its outcome arrives later in
        // MiMessageReceiver.onCommandResult as set-alias, so the success text below is sent
        // whatever that outcome is.
        MiPushClient.setAlias(getContext(), alias, null);
        if (moduleContext != null) {
            Map<String, String> ret = new HashMap();
            ret.put("result", "别名设置成功");
            JSONObject retJson = new JSONObject(ret);
            moduleContext.success(retJson, false);
        }
    }


    @Override
    public void onConnected() {
        Log.i(TAG, "HuaweiApiClient连接成功");
    }

    @Override
    public void onConnectionSuspended(int errorCode) {
        Log.i(TAG, "HuaweiApiClient连接成功222");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
    }


    //广播触发相关方法
    public static class UpdateUIBroadcastReceiver extends BroadcastReceiver {
        private String TAG = "pushlog";

        @Override
        public void onReceive(Context mcontext, Intent intent) {
            // type picks the event: 1 Huawei token, 2 push connection state, 3 pass-through
            // message to show, 4 notification click. Other values do nothing beyond the log line.
            int type = intent.getExtras().getInt("type");
            Log.i(TAG, type + "");
            if (type == 1) {
                String receiveTokenId = intent.getExtras().getString("token");
                Log.i(TAG, "广播 token 成功" + receiveTokenId);
                if (getHwTokenJsCallback != null) {
                    Map<String, String> ret = new HashMap();
                    ret.put("token", receiveTokenId);
                    JSONObject retJson = new JSONObject(ret);
                    getHwTokenJsCallback.success(retJson, false);
                }
            } else if (type == 2) {
                boolean pushState = intent.getExtras().getBoolean("pushState");
                //判断状态
                if (pushState) {
                    Log.i(TAG, "广播 连接成功");
                } else {
                    Log.i(TAG, "广播 连接失败");
                }
            } else if (type == 3) {
                String msg = intent.getStringExtra("msg");
                String sound = intent.getStringExtra("sound");
                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("content");
                // The fields come from the type 3 broadcast sent by MiMessageReceiver;
                // Utils.startNotification builds the notification from them.
                Utils.startNotification(mcontext,content,title,msg,sound);
                Log.i(TAG, "广播 透传消息内容");

            } else if (type == 4) {

                String msg = intent.getStringExtra("msg");
                boolean isRun = Utils.isRun(mcontext);
                // The message is kept for jsmethod_openAppGetMsg only when the app is not running;
                // a null message is stored as an empty string.
                if(!isRun){
                    Utils.setSp(mcontext,"msgSp","msg",msg==null?"":msg);
                }

                Log.i(TAG, "onReceive: " + msg);
                NotificationManager systemService = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);

                // A missing extra gives -1.
                int notificationId = intent.getIntExtra("notificationId", -1);
                systemService.cancel(notificationId);

                // The host app is the package this receiver runs in.
                Intent mIntent = mcontext.getPackageManager().getLaunchIntentForPackage(mcontext.getPackageName());
                mIntent.setAction(Intent.ACTION_MAIN);
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // A receiver has no activity of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
                // bring the app to the front from here.
                mcontext.startActivity(mIntent);
                Log.i(TAG, "设备正在运行" + onClickJsCallback);
           // Script is told only when a click callback is registered and the id is not 0. A
           // missing id still passes: notificationId -1 with a callback set sends msg to script.
           if (onClickJsCallback != null && notificationId!=0) {
                    try {
                        onClickJsCallback.success(msg == null ? "" : msg, false, false);
                    } catch (Exception e) {
                        Log.e(TAG, "通知点击回调失败", e);
                    }
                }


            }

        }

    }


    /**
     * Returns the message saved by a type 4 click while the app was not running, then clears the
     * msgSp store after replying; a null read is sent as an empty string.
     */
    public void jsmethod_openAppGetMsg(final UZModuleContext moduleContext) {
        String msg = Utils.getSp(getContext(), "msgSp", "msg");
        Log.i(TAG, "sharedPreferences" + msg);
        if (msg == null) {
            msg = "";
        }
        moduleContext.success(msg, false, false);
        Utils.clearSp(getContext(),"msgSp");//清除msg 缓存
    }


    private static boolean  isOpen;

    public void jsmethod_openOrClose(final UZModuleContext moduleContext) {
        // jsonVoice should be a JSON array of string-to-string objects, e.g. [{"k":"v"}]. Script
        // gets "1" when Gson parses it and "0" when it throws; on a throw listVoice keeps its
        // earlier value.
        String jsonVoice = moduleContext.optString("jsonVoice", "");
        try {
            Gson gson = new Gson();
            listVoice = gson.fromJson(jsonVoice, new TypeToken<List<Map<String, String>>>() {
            }.getType());
            if (moduleContext != null) {
                moduleContext.success("1", false, false);
            }
        }catch (Exception e){
            if(moduleContext!=null){
                moduleContext.success("0", false, false);
            }

        }
    }

    public void jsmethod_notificationOnClick(final UZModuleContext moduleContext) {
        // Only one click callback is kept; a later call replaces the earlier one.
        onClickJsCallback = moduleContext;
    }



}
