package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app engine's web view (not served by any registry): it belongs to the page
 * activity, starts screens for its modules and hands each result back to the module that asked.
 */
public class UZWebView {
    private final Activity mPage;
    private final Map<Integer, UZModule> mWaiting = new HashMap<>();
    private final List<Runnable> mCleaners = new ArrayList<>();

    public UZWebView(Activity page) {
        mPage = page;
    }

    public Activity getContext() {
        return mPage;
    }

    public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
        mWaiting.put(requestCode, module);
        mPage.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UZModule module = mWaiting.remove(requestCode);
        if (module != null) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Registers what a module runs when the page closes. */
    public void addCleaner(Runnable cleaner) {
        mCleaners.add(cleaner);
    }

    public void destroy() {
        for (Runnable cleaner : mCleaners) {
            cleaner.run();
        }
        mCleaners.clear();
    }
}
