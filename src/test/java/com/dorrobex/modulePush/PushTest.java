/*
 * Robolectric tests that drive APIModulePush through the harness against the stubbed Huawei and
 * Xiaomi push clients, and check what reaches the page. An init call starts pushService.
 * startService finds that service among the app's started services and creates it. Harness.idle
 * follows each step whose stub work is posted to the main looper. The page's answers are read from
 * harness.answers by index. The module's UI updates are read from the app's recorded broadcasts
 * through updates.
 */
package com.dorrobex.modulePush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorrobex.Harness;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The application whose shadow records the services started and the broadcasts sent, which
     * startService and updates read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Harness harness;
    private APIModulePush push;

    @Before
    public void setUp() throws Exception {
        harness = new Harness();
        // Each test builds a fresh harness and module, so answer indexes start at 0 in every test.
        push = harness.module(APIModulePush.class);
    }

    /** Android's part: the service the init call started is created. */
    private ServiceController<pushService> startService() {
        // getNextStartedService takes the intent off the started-service queue, so a second call
        // would look at a later start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(pushService.class.getName(), started.getComponent().getClassName());
        // create() runs the service's onCreate; the controller is returned so a test can destroy
        // the service later.
        return Robolectric.buildService(pushService.class, started).create();
    }

    /**
     * Collects the UI-update broadcasts of one type; an intent without a type extra reads as 0 and
     * so never matches the types 1 or 2 asked for here.
     */
    private List<Intent> updates(int type) {
        List<Intent> found = new java.util.ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (MiMessageReceiver.ACTION_UPDATEUI.equals(intent.getAction()) && intent.getIntExtra("type", 0) == type) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void huaweiTokenReachesThePageOnceConnected() throws Exception {
        // Before the client is made, the calls set and ask for nothing.
        push.jsmethod_setReceiveNormalMsg(harness.call("{flag:true}"));
        push.jsmethod_getHwToken(harness.call("{}"));
        push.jsmethod_initHwPush(harness.call("{}"));
        // Even after initHwPush, a token request made before the client has connected answers
        // nothing.
        push.jsmethod_getHwToken(harness.call("{}"));
        startService();
        Harness.idle();
        // Nothing was answered and no type-1 update was sent, so none of the early calls was
        // replayed once the connection came.
        assertTrue(harness.answers.isEmpty());
        assertTrue(updates(1).isEmpty());

        // Asked again after the connection, the token arrives as the first answer.
        push.jsmethod_getHwToken(harness.call("{}"));
        Harness.idle();
        String token = ((JSONObject) harness.answer(0)).getString("token");
        // 32 characters: the stub's token is a random UUID's 36 characters with its four dashes
        // removed.
        assertEquals(32, token.length());
        push.jsmethod_getHwToken(harness.call("{}"));
        Harness.idle();
        // The stub keeps the token in its preferences, so the second request answers the same
        // value.
        assertEquals(token, ((JSONObject) harness.answer(1)).getString("token"));
    }

    @Test
    public void receiveNormalMsgIsSetOnlyOnceConnected() throws Exception {
        push.jsmethod_initHwPush(harness.call("{}"));
        push.jsmethod_setReceiveNormalMsg(harness.call("{flag:true}"));
        startService();
        Harness.idle();
        // The flag set before connecting is not sent on, so no type-2 update appears after the
        // connection.
        assertTrue(updates(2).isEmpty());

        // Once connected, setting the flag to false yields exactly one type-2 update.
        push.jsmethod_setReceiveNormalMsg(harness.call("{flag:false}"));
        Harness.idle();
        assertEquals(1, updates(2).size());
        // The fallback true makes a missing pushState extra fail this check instead of passing it.
        assertFalse(updates(2).get(0).getBooleanExtra("pushState", true));
    }

    @Test
    public void xiaomiRegistersAndSetsTheAlias() throws Exception {
        push.jsmethod_getMiPushRegId(harness.call("{}"));
        // Before initMiPush no reg id has been stored, so regId is JSON null.
        assertTrue(((JSONObject) harness.answers.get(0)).isNull("regId"));

        push.jsmethod_initMiPush(harness.call("{APP_ID:'id', APP_KEY:'key'}"));
        startService();
        Harness.idle();
        push.jsmethod_getMiPushRegId(harness.call("{}"));
        // The answered id equals the one the stub stored when registering.
        assertEquals(MiPushClient.getRegId(app), ((JSONObject) harness.answers.get(1)).getString("regId"));
        push.jsmethod_setAlias(harness.call("{alias:'worker'}"));
        // A reg id is stored by now, so the stub's set-alias command carries result code 0.
        assertEquals("别名设置成功", ((JSONObject) harness.answers.get(2)).getString("result"));
    }

    @Test
    public void passThroughMessageIsNotifiedAndItsClickAnswersThePage() throws Exception {
        push.jsmethod_initMiPush(harness.call("{}"));
        // The controller is kept so the service can be destroyed at the end of the test.
        ServiceController<pushService> service = startService();
        // Made before the message arrives, so the later click has a page call to answer.
        push.jsmethod_notificationOnClick(harness.call("{}"));
        MiPushMessage message = new MiPushMessage();
        message.setTitle("Title");
        message.setDescription("Text");
        message.setContent("payload");
        message.setExtra(Collections.singletonMap("sound", "default"));
        // The message is fed straight to the receiver, as the push client would deliver it.
        new MiMessageReceiver().onReceivePassThroughMessage(app, message);
        Harness.idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification must carry the message's title and description.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));

        // A click sends the notification's explicit broadcast, which Android delivers to the manifest's receiver.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        new APIModulePush.UpdateUIBroadcastReceiver().onReceive(app, click);
        assertEquals("payload", harness.answers.get(0));
        // The click cleared the notification and, with no running task recorded, started an
        // activity.
        assertEquals(0, shadowOf(manager).size());
        assertNotNull(shadowOf(app).getNextStartedActivity().getComponent());

        // The first openAppGetMsg answers the payload the click cached, the second an empty
        // string, so the cache is read only once.
        push.jsmethod_openAppGetMsg(harness.call("{}"));
        push.jsmethod_openAppGetMsg(harness.call("{}"));
        assertEquals("payload", harness.answers.get(1));
        assertEquals("", harness.answers.get(2));

        // While the app runs, the click answers the page alone and caches nothing.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Makes the harness page both top and base activity of the single running task, so the app
        // counts as running.
        task.topActivity = task.baseActivity = harness.page.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        new APIModulePush.UpdateUIBroadcastReceiver().onReceive(app, click);
        push.jsmethod_openAppGetMsg(harness.call("{}"));
        // Answer 3 comes from the click, answer 4 is the empty cache.
        assertEquals("payload", harness.answers.get(3));
        assertEquals("", harness.answers.get(4));

        // Once the service is destroyed, a new pass-through message posts no notification.
        service.destroy();
        new MiMessageReceiver().onReceivePassThroughMessage(app, message);
        Harness.idle();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void openOrCloseTellsWhetherTheVoiceListParses() throws Exception {
        // A JSON array answers "1"; text that is not JSON answers "0".
        push.jsmethod_openOrClose(harness.call("{jsonVoice:'[{\"name\":\"approval\"}]'}"));
        push.jsmethod_openOrClose(harness.call("{jsonVoice:'not json'}"));
        assertEquals("1", harness.answers.get(0));
        assertEquals("0", harness.answers.get(1));
    }
}
