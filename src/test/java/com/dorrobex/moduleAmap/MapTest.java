/*
 * Robolectric tests of the map picker (GzyMapActivity), its search page (GzyMapSeachActivity) and
 * the info screen (GzyMapInfo). The tests cannot reach the POI search service, so each test first
 * waits until the log shows a screen's own search failed. It then passes a made-up result straight
 * to that screen's onPoiSearched. Choices come back in result intents, which are read through
 * Robolectric shadows. The info test also checks that destroying the screen ends the map's worker
 * threads.
 */
package com.dorrobex.moduleAmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dorrobex.Harness;
import com.dorrobex.sdk.moduleAmap.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * The extras intent is pointed at the screen class before building, and the looper is idled so
     * that set-up work has run.
     */
    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        T screen = Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        Harness.idle();
        return screen;
    }

    /** Waits until the unreachable search service has failed this many searches of the screen (its log tells). */
    private static void awaitFailedSearches(String tag, int count) throws InterruptedException {
        // Polls at most 200 * 50 ms = 10 s. The looper is idled on each turn so the failure
        // callback can reach the screen.
        for (int i = 0; i < 200; i++) {
            Harness.idle();
            // The count covers every matching log line since the screen opened, so a later wait
            // asks for 2, then 3.
            long failed = ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals("列表结果: null")).count();
            if (failed >= count) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the search service did not answer");
    }

    /** Answers the screen's POI search as the search service would. */
    private static void answer(PoiSearch.OnPoiSearchListener screen, String... titles) {
        // The map screen is answered with a query that has an empty text, type and city.
        answer(screen, new PoiSearch.Query("", "", ""), titles);
    }

    /** Answers the search page's query for the typed text; the service serves its 100 a page as 25. */
    private static void answerTyped(GzyMapSeachActivity screen, String text, String... titles) {
        // Text, city code "0571", page size 25 and page 0 are set so the answer carries the same
        // query fields as the page's search for that text.
        PoiSearch.Query query = new PoiSearch.Query(text, "", "0571");
        query.setPageSize(25);
        query.setPageNum(0);
        answer(screen, query, titles);
    }

    private static void answer(PoiSearch.OnPoiSearchListener screen, PoiSearch.Query query, String... titles) {
        ArrayList<PoiItem> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // Item i lies at (30 + i, 120 + i) with city code "0571". Row 1 is therefore at 31.0,
            // 121.0, as the commit checks expect.
            PoiItem item = new PoiItem("id" + i, new LatLonPoint(30 + i, 120 + i), titles[i], titles[i] + " road");
            item.setCityCode("0571");
            items.add(item);
        }
        // The paged result says 20 pages and holds the given items. The looper is idled afterwards
        // so the list updates.
        screen.onPoiSearched(PoiResult.createPagedResult(query, null, null, null, 20, items.size(), items), 1000);
        Harness.idle();
    }

    private static void tapRow(Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // The list is measured and laid out at 480 x 800 by hand, so the view holder for the
        // position exists before its row is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static JSONObject commit(GzyMapActivity map) throws Exception {
        map.findViewById(R.id.tvCommit).performClick();
        // Commit finishes with RESULT_OK, and the choice comes back as JSON text in the "result"
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        return new JSONObject(shadowOf(map).getResultIntent().getStringExtra("result"));
    }

    private static Intent place() {
        // isCompile "1" is the picking mode; the self-location test below passes "0" instead.
        return new Intent().putExtra("title", "选择地址").putExtra("lat", 30.0).putExtra("lon", 120.0)
                .putExtra("isCompile", "1").putExtra("apiKey", "key");
    }

    @Test
    public void firstResultIsTheDefaultAndATappedRowIsCommitted() throws Exception {
        GzyMapActivity map = open(GzyMapActivity.class, place());
        // The map screen logs under the tag "jeremy"; the search page logs under "poisearch".
        awaitFailedSearches("jeremy", 1);
        assertEquals("选择地址", ((TextView) map.findViewById(R.id.tvTitle)).getText().toString());
        answer(map, "West Lake", "Broken Bridge", "Leifeng Pagoda");
        // The first result becomes the choice before any row is tapped.
        assertEquals("West Lake", ((TextView) map.findViewById(R.id.tvSearchResult)).getText().toString());
        assertEquals(3, ((RecyclerView) map.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Tapping row 1 replaces the choice, and the commit carries that row's title, coordinates
        // and city code.
        tapRow(map, 1);
        assertEquals("Broken Bridge", ((TextView) map.findViewById(R.id.tvSearchResult)).getText().toString());
        JSONObject result = commit(map);
        assertEquals("Broken Bridge", result.getString("Title"));
        assertEquals("31.0", result.getString("LatPoint"));
        assertEquals("121.0", result.getString("LonPoint"));
        assertEquals("0571", result.getString("CityCode"));
    }

    @Test
    public void searchPageAnswerReplacesTheChoice() throws Exception {
        GzyMapActivity map = open(GzyMapActivity.class, place());
        awaitFailedSearches("jeremy", 1);
        answer(map, "West Lake");
        tapRow(map, 0);
        map.findViewById(R.id.llSearch).performClick();
        // The search page is started for a result and gets the chosen row's city code as
        // defultCityCode.
        Intent search = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals("0571", search.getStringExtra("defultCityCode"));
        // The page's answer replaces the choice on the map screen, so the commit now carries
        // LatPoint "30.5".
        shadowOf(map).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("Title", "Museum")
                .putExtra("LatPoint", "30.5").putExtra("LonPoint", "120.5").putExtra("searchContent", "mus"));
        assertEquals("Museum", ((TextView) map.findViewById(R.id.tvSearchResult)).getText().toString());
        assertEquals("30.5", commit(map).getString("LatPoint"));
    }

    @Test
    public void isCompileZeroTurnsToSelfLocation() {
        GzyMapActivity map = open(GzyMapActivity.class, place().putExtra("isCompile", "0"));
        assertTrue(((MapView) map.findViewById(R.id.map)).getMap().isMyLocationEnabled());
    }

    @Test
    public void searchReturnsTheTappedRowAndClearEmptiesTheList() throws Exception {
        GzyMapSeachActivity search = open(GzyMapSeachActivity.class, new Intent().putExtra("defultCityCode", "0571"));
        View clear = search.findViewById(R.id.btnClear);
        ((EditText) search.findViewById(R.id.etSearch)).setText("lake");
        // Typed text makes the clear button visible.
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The page's own search for "lake" has failed, so answerTyped can now stand in for the
        // service.
        awaitFailedSearches("poisearch", 1);
        answerTyped(search, "lake", "West Lake", "Lake Hotel");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Clear empties the list and makes the button INVISIBLE, not GONE.
        clear.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        // A late answer to the text typed before clearing is dropped.
        awaitFailedSearches("poisearch", 2);
        answerTyped(search, "lake", "West Lake", "Lake Hotel");
        assertEquals(0, list.getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.etSearch)).setText("hotel");
        awaitFailedSearches("poisearch", 3);
        answerTyped(search, "hotel", "West Lake", "Lake Hotel");
        // Tapping row 1 returns "Lake Hotel" at 31.0, together with the text typed as
        // searchContent, and finishes the page.
        tapRow(search, 1);
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("Lake Hotel", result.getStringExtra("Title"));
        assertEquals("31.0", result.getStringExtra("LatPoint"));
        assertEquals("hotel", result.getStringExtra("searchContent"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void infoShowsTitleAddressAndItsPinAndReleasesTheMap() throws Exception {
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), GzyMapInfo.class).putExtra("title", "Office")
                .putExtra("address", "1 Lake Road").putExtra("lat", 30.25).putExtra("lon", 120.17);
        // The controller is kept so the test can pause, stop and destroy the screen itself later.
        ActivityController<GzyMapInfo> screen = Robolectric.buildActivity(GzyMapInfo.class, extras).setup();
        GzyMapInfo info = screen.get();
        assertEquals("Office", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("1 Lake Road", ((TextView) info.findViewById(R.id.tvAddress)).getText().toString());
        // The screen places exactly one marker, at the given latitude.
        List<Marker> pins = ((MapView) info.findViewById(R.id.map)).getMap().getMapScreenMarkers();
        assertEquals(1, pins.size());
        assertEquals(30.25, pins.get(0).getPosition().latitude, 1e-6);
        info.findViewById(R.id.tvBack).performClick();
        assertTrue(info.isFinishing());

        // The map's tile threads end when the screen is destroyed.
        long running = mapThreads();
        // After destroy, this polls up to 40 * 50 ms = 2 s for the number of threads to fall below
        // the count taken before.
        screen.pause().stop().destroy();
        for (int i = 0; i < 40 && mapThreads() >= running; i++) {
            Thread.sleep(50);
        }
        assertTrue(mapThreads() < running);
    }

    private static long mapThreads() {
        // Counts live threads whose name starts with "TaskRun"; these are taken as the map's tile
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("TaskRun")).count();
    }
}
