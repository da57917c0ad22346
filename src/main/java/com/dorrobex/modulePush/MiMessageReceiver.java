/*
 * Receives MiPush SDK events for the app. Pass-through messages go on as a package-limited
 * broadcast of type 3 on ACTION_UPDATEUI, which APIModulePush.UpdateUIBroadcastReceiver turns into
 * a notification. Every other event only records a registration id, alias, topic, accept times or
 * message content in this object's fields. Command results change a field only when their result
 * code is 0.
 */
package com.dorrobex.modulePush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    /**
     * Action the type 3 broadcast is sent under; the receiver in APIModulePush gets messages only
     * if it is registered for this action.
     */
    public static final String ACTION_UPDATEUI = "com.example.cdw.MINE_RECEIVER";
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private String mCommand;
    private String mReason;
    private long mResultCode = -1;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        try {
            Log.i("pushlog", "MI收到PUSH透传消息,消息内容为:" + "-----" + message.getExtra().get("sound") + "----" + mMessage);
            Intent msgIntent = new Intent();
            msgIntent.setAction(ACTION_UPDATEUI);
            // setPackage limits delivery of the broadcast to this app.
            msgIntent.setPackage(context.getPackageName());
            // sound is read from the message's extra map. Any exception while building or sending,
            // such as a missing extra map, is printed and no broadcast goes out.
            msgIntent.putExtra("sound",message.getExtra().get("sound") );
            msgIntent.putExtra("msg", mMessage);
            msgIntent.putExtra("type", 3);
            msgIntent.putExtra("title",message.getTitle());
            msgIntent.putExtra("content",message.getDescription());
            context.sendBroadcast(msgIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();

        // Only the first non-empty of topic, alias and user account is recorded, so a message with
        // both a topic and an alias updates only mTopic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Same selection as for clicks; arrival is recorded here but nothing is broadcast.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        Log.i("pushlog", "onCommandResult: ----" + command);
        List<String> arguments = message.getCommandArguments();
        // Arguments are optional: with none both values are null, with one only cmdArg2 is null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // A result code of 0 counts as success; any other code leaves every field unchanged.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // unset-alias also stores its first argument, so mAlias holds the alias named in
                // that command.
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time takes two arguments: [a, b] sets mStartTime to a and mEndTime to b.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        Log.i("pushlog", "onReceiveRegisterResult: ----" + command);
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Same register handling as in onCommandResult, so mRegId is set by whichever of the two
        // callbacks reports a successful register.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }
}
