package com.dorrobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.uzmap.pkg.uzcore.PageActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Example;

/** Plays the app engine for the tests: the page, its modules, the answers its script gets, and the screens it opens. */
public class Harness {
    /**
     * One page per harness: modules load into it, and it starts the screens.
     */
    public final PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
    /**
     * Answers may be added from request threads while the test reads them, hence the copy-on-write
     * list.
     */
    public final List<Object> answers = new CopyOnWriteArrayList<>();
    /**
     * Only the latest started screen is kept, and close hands its result back against that intent.
     */
    private ShadowActivity.IntentForResult started;

    public <T extends UZModule> T module(Class<T> type) throws Exception {
        return type.cast(page.loadModule(type.getName()));
    }

    public UZModuleContext call(String args) throws Exception {
        // Each call's answers are appended in arrival order, which is the order answer(index)
        // reads.
        return new UZModuleContext(page, new JSONObject(args), answers::add);
    }

    /** Opens the screen the page started for a result, with its camera surface created. */
    public <T extends Activity> T open(Class<T> type) {
        // Takes the next intent the page started for a result, so screens must be opened in the
        // order the page started them.
        started = shadowOf(page).getNextStartedActivityForResult();
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        Example.surfaces(screen.getWindow().getDecorView(), true);
        idle();
        return screen;
    }

    /** Hands the screen's result back to the page, as Android does when it finishes. */
    public void close(Activity screen) {
        Intent data = shadowOf(screen).getResultIntent();
        shadowOf(page).receiveResult(started.intent, shadowOf(screen).getResultCode(), data);
    }

    /** Waits for the answer at the index, which may come from another thread. */
    public Object answer(int index) throws InterruptedException {
        // Tries for up to 100 × 50 ms = 5 s, idling the main looper each round. If the answer is
        // still missing, get throws IndexOutOfBoundsException.
        for (int i = 0; i < 100 && answers.size() <= index; i++) {
            idle();
            Thread.sleep(50);
        }
        return answers.get(index);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
