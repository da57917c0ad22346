/*
 * Drives the app from system properties rather than asserting anything. `run` either opens the
 * single screen named by -Dscreen, or builds the page activity, loads the module and invokes each
 * call in turn. After every call, `settle` pumps the main looper, creates newly started services
 * and hands each screen started for a result to `drive`, feeding that screen's result back to the
 * page. The `answers` counter, bumped by the module's callbacks, tells `settle` when a call has
 * answered. PhotoCamera's static fields carry the photo into the run's cameras and the last opened
 * camera back out.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dorrobex.modulePush.APIModulePush;
import com.dorrobex.modulePush.MiMessageReceiver;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uzmap.pkg.uzcore.PageActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import ocrstub.OcrServer;

/**
 * Plays the app engine's part (it is not one of the tests; see README for its command). It opens
 * the page activity, builds -Dmodule on its web view and calls each "method {json}" of -Dcalls,
 * printing every answer and every screen a call opens; "@push {json}" plays the Xiaomi push server
 * (a pass-through message, whose notification is then clicked). Android's part is played too:
 * started services are created, a screen is opened and shown, its views named in -Dclicks are
 * clicked, its camera shows a QR code of -Dqr or takes a photo, -Dpois are handed to its POI search
 * listener, and its result goes back to the page. -Dscreen with -Dextras opens one screen alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    /**
     * Counts every answer the module gives, on whatever thread it calls back from; `run` reads it
     * before a call and `settle` stops waiting as soon as it moves.
     */
    private final AtomicInteger answers = new AtomicInteger();
    /**
     * Class names of services already created, so each service class is built and started once per
     * run; later start intents for the same class are drained and dropped.
     */
    private final Set<String> services = new HashSet<>();

    @Test
    public void run() throws Exception {
        // Standard error is discarded for the whole run, so only the lines printed to standard out
        // make up the output.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        // Set before any screen opens, so every picture taken by a camera in this run hands over
        // this decodable JPEG.
        PhotoCamera.jpeg = photo();
        String module = System.getProperty("module", "");
        // The OCR stub server runs only when the module name ends with APIModuleOcr, and the
        // finally block stops it even when a call throws.
        OcrServer server = module.endsWith("APIModuleOcr") ? new OcrServer() : null;
        try {
            String screen = System.getProperty("screen");
            if (screen != null) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen));
                JSONObject extras = new JSONObject(System.getProperty("extras", "{}"));
                // JSON values are mapped to extra types. For example, {"take_type":3} becomes an
                // int extra that getIntExtra reads. 1.5, or a number too large for an int, becomes
                // a double. Strings, booleans and null are all passed as their string form, so
                // true arrives as "true".
                for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = extras.get(key);
                    if (value instanceof Integer) {
                        intent.putExtra(key, (int) (Integer) value);
                    } else if (value instanceof Number) {
                        intent.putExtra(key, ((Number) value).doubleValue());
                    } else {
                        intent.putExtra(key, String.valueOf(value));
                    }
                }
                // In this mode no module is loaded and no calls run; the one screen is driven and
                // the run ends.
                drive(intent);
                return;
            }
            // `setup` takes the page through create, start and resume before the module is loaded
            // on it.
            PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
            // The device plays the app's tones at a ring volume above zero.
            List<MediaPlayer> players = new ArrayList<>();
            Map<DataSource, String> tones = new HashMap<>();
            // Every MediaPlayer created from here on is collected, so after each call all players
            // so far can be printed.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
            for (String tone : new String[] {"approval", "remind", "system"}) {
                int id = page.getResources().getIdentifier(tone, "raw", page.getPackageName());
                Uri uri = Uri.parse("android.resource://" + page.getPackageName() + "/" + id);
                // Maps each tone's data source back to a short label for the printed sound lines;
                // a player whose source is not one of the three tones prints null.
                tones.put(DataSource.toDataSource(page, uri), "raw/" + tone);
                // Registers each tone with a 300 ms length and no preparation delay, so a player
                // set to it can be prepared and played.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page, uri), new ShadowMediaPlayer.MediaInfo(300, 0));
            }
            ((AudioManager) page.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
            UZModule target = page.loadModule(module);
            // Splits before every whitespace that is followed by a name and an opening brace or
            // bracket. For example, `getInfo {"a":1} @push {"title":"x"}` gives two calls, while
            // spaces inside a JSON value that are not followed by a name and a brace stay put.
            String[] calls = System.getProperty("calls", "").trim().split("\\s+(?=[@A-Za-z_]+\\s*[{\\[])");
            for (String call : calls) {
                // The name ends at the first space, so each call needs a space between its name
                // and its JSON. Without one, `substring` throws.
                int split = call.indexOf(' ');
                String name = call.substring(0, split);
                JSONObject args = new JSONObject(call.substring(split + 1));
                System.out.println("call: " + name + " " + args);
                // Taken before the call so `settle` can tell a fresh answer from those of earlier
                // calls.
                int before = answers.get();
                if (name.equals("@push")) {
                    serverPush(args);
                } else {
                    // The callback may be run more than once or from a background thread; each run
                    // is counted and printed.
                    UZModuleContext context = new UZModuleContext(page, args, ret -> {
                        answers.incrementAndGet();
                        System.out.println("answer: " + ret);
                    });
                    // The module method is found by reflection as `jsmethod_<name>` taking a
                    // `UZModuleContext`. An unknown name throws NoSuchMethodException and ends the
                    // run.
                    target.getClass().getMethod("jsmethod_" + name, UZModuleContext.class).invoke(target, context);
                }
                settle(page, before);
                // Every player created so far is printed after each call, not only the new ones,
                // with "playing" when it is still playing.
                for (MediaPlayer player : players) {
                    System.out.println("sound: " + tones.get(shadowOf(player).getDataSource()) + (player.isPlaying() ? " playing" : ""));
                }
                // Reports only the camera opened last: released once its screen's surface is
                // destroyed, otherwise its flash mode and whether it previews.
                if (PhotoCamera.last != null) {
                    System.out.println("camera: " + (shadowOf(PhotoCamera.last).isReleased() ? "released"
                            : "flash " + PhotoCamera.last.getParameters().getFlashMode()
                            + (shadowOf(PhotoCamera.last).isPreviewing() ? ", previewing" : "")));
                }
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Runs the main thread, starts what was started and waits a little for answers from other threads. */
    private void settle(PageActivity page, int before) throws Exception {
        // At most 30 rounds, ending early once the answer count moves; each round without an
        // answer sleeps 100 ms, so a silent call waits about three seconds in all.
        for (int i = 0; i < 30 && answers.get() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Application app = RuntimeEnvironment.getApplication();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (services.add(service.getComponent().getClassName())) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                    // Creates the service and delivers the start intent with flags 0 and start id
                    // 1, as the system would for its first start.
                    Robolectric.buildService(type, service).create().startCommand(0, 1);
                    System.out.println("service started: " + type.getName());
                }
            }
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(page).getNextStartedActivityForResult()) != null) {
                // A plain startActivity is recorded with a negative request code; such a launch
                // expects no result, so it is only printed and not driven.
                if (started.requestCode < 0) {
                    System.out.println("app launched: " + started.intent.getComponent().getClassName());
                    continue;
                }
                Activity screen = drive(started.intent);
                // Delivers the finished screen's result code and intent to the page as its
                // activity result, matched to the request that started it.
                shadowOf(page).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
            // Idles again so work posted while handling results runs before the answer count is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (answers.get() == before) {
                Thread.sleep(100);
            }
        }
    }

    /** Opens a screen as Android would, shows it, plays its device and user, and prints its result. */
    private Activity drive(Intent intent) throws Exception {
        // `getExtras` gives null for an intent without extras, which prints as "null".
        System.out.println("screen opened: " + intent.getComponent().getClassName() + " " + intent.getExtras());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity screen = controller.get();
        // Runs work the screen posted during create and resume before its surfaces and views are
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // Robolectric never creates a window surface by itself; firing the callbacks here is what
        // makes a camera screen open its camera.
        surfaces(root, true);
        // -Dtext is typed into the view with id etSearch, so the screen must have a TextView with
        // that id.
        String text = System.getProperty("text");
        if (text != null) {
            ((TextView) screen.findViewById(screen.getResources().getIdentifier("etSearch", "id", screen.getPackageName()))).setText(text);
        }
        String pois = System.getProperty("pois");
        if (pois != null && screen instanceof PoiSearch.OnPoiSearchListener) {
            // The search service answers the query that the screen sent last.
            Field sent = screen.getClass().getDeclaredField("query");
            sent.setAccessible(true);
            ((PoiSearch.OnPoiSearchListener) screen).onPoiSearched(poiResult(new JSONArray(pois), (PoiSearch.Query) sent.get(screen)), 1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String qr = System.getProperty("qr");
        // The frame goes to the preview callback of the last opened camera, so a camera must have
        // been opened; a screen that finished during setup is skipped.
        if (qr != null && !screen.isFinishing()) {
            shadowOf(PhotoCamera.last).invokePreviewCallback(qrFrame(qr, 640, 480));
        }
        // Printed before any clicks, as the screen first shows.
        show(root);
        String clicks = System.getProperty("clicks", "");
        // -Dclicks is a comma-separated list of view id names clicked in order. Empty entries are
        // skipped, and clicking stops once the screen is finishing. An id the screen lacks makes
        // `findViewById` return null.
        for (String click : clicks.split(",")) {
            if (!click.isEmpty() && !screen.isFinishing()) {
                screen.findViewById(screen.getResources().getIdentifier(click, "id", screen.getPackageName())).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("clicked: " + click);
            }
        }
        // Only the latest toast is printed, once, after all clicks.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The screen is printed a second time only when clicks may have changed it.
        if (!clicks.isEmpty()) {
            show(root);
        }
        // Finishing here fixes the result; a screen that was not given one reports result code 0,
        // canceled.
        if (!screen.isFinishing()) {
            screen.finish();
        }
        // Destroying the surfaces before pause mirrors the window going away; for the camera
        // screen this stops the preview and releases the camera.
        surfaces(root, false);
        controller.pause().stop().destroy();
        // Read after destroy, so results set during pause or stop are included.
        Intent data = shadowOf(screen).getResultIntent();
        System.out.println("screen result: " + shadowOf(screen).getResultCode() + " " + (data == null ? null : data.getExtras()));
        return screen;
    }

    private void serverPush(JSONObject args) {
        Context app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setTitle(args.optString("title"));
        message.setDescription(args.optString("description"));
        message.setContent(args.optString("content"));
        // The push's extras carry only "sound", defaulting to "default" when the arguments do not
        // name one.
        message.setExtra(Collections.singletonMap("sound", args.optString("sound", "default")));
        new MiMessageReceiver().onReceivePassThroughMessage(app, message);
        // Lets the receiver's posted work, such as showing the notification, run before
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification still posted is printed and clicked, including those left by earlier
        // pushes.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.get(Notification.EXTRA_TEXT) + " (clicked)");
            // An explicit broadcast goes to the manifest's receiver alone.
            new APIModulePush.UpdateUIBroadcastReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
        }
    }

    /** Fires each surface's creation or destruction, as the window does when the screen shows or goes. */
    public static void surfaces(View view, boolean created) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Iterates a copy because a callback may add or remove callbacks on the same holder
            // while it runs.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (created) {
                    callback.surfaceCreated(holder);
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i), created);
            }
        }
    }

    /** Prints each shown view that has an id, with its text. */
    private void show(View view) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own resource package (top byte 0x7f) have entry names to print;
        // NO_ID (-1) and ids from other packages are skipped.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  shows " + view.getResources().getResourceEntryName(view.getId()) + ": " + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static PoiResult poiResult(JSONArray pois, PoiSearch.Query query) throws Exception {
        ArrayList<PoiItem> items = new ArrayList<>();
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.getJSONObject(i);
            // Items get ids poi0, poi1 and so on. lat, lon and title are required and throw
            // JSONException when missing; snippet, cityCode and cityName default to the empty
            // string.
            PoiItem item = new PoiItem("poi" + i, new LatLonPoint(poi.getDouble("lat"), poi.getDouble("lon")),
                    poi.getString("title"), poi.optString("snippet"));
            item.setCityCode(poi.optString("cityCode"));
            item.setCityName(poi.optString("cityName"));
            items.add(item);
        }
        return PoiResult.createPagedResult(query, null, null, null, 20, items.size(), items);
    }

    /** An NV21 preview frame whose luminance plane holds a QR code of the text. */
    public static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The QR square's side equals the frame's height, so it fills the frame top to bottom.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        // NV21 holds a full-size luminance plane and a half-size interleaved chroma plane, so
        // 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the chroma bytes that are never overwritten make the frame
        // grey-scale.
        java.util.Arrays.fill(frame, (byte) 128);
        // Centers the square horizontally; for 640×480, left = 80, so columns 80 to 559 hold the
        // code.
        int left = (width - height) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + height && matrix.get(x - left, y);
                // Only the luminance plane is written: dark modules are 0, and everything else,
                // including the side margins, is 255.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    /** A JPEG of a plain picture for the camera to take. */
    public static byte[] photo() {
        // A 640×400 bitmap filled with one colour and compressed at quality 90, so BitmapFactory
        // can decode the bytes it yields.
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(40, 90, 160));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
