package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Stand-in for the app engine's call context: it carries the page script's JSON arguments and hands
 * each answer to the page script's callback (here, whoever built the context).
 */
public class UZModuleContext {
    private final Context mContext;
    private final JSONObject mArgs;
    private final Consumer<Object> mCallback;

    public UZModuleContext(Context context, JSONObject args, Consumer<Object> callback) {
        mContext = context;
        mArgs = args;
        mCallback = callback;
    }

    public Context getContext() {
        return mContext;
    }

    public String optString(String name) {
        return mArgs.optString(name);
    }

    public String optString(String name, String fallback) {
        return mArgs.optString(name, fallback);
    }

    public boolean optBoolean(String name) {
        return mArgs.optBoolean(name);
    }

    public void success(JSONObject ret, boolean delete) {
        mCallback.accept(ret);
    }

    public void success(String ret, boolean delete, boolean json) {
        mCallback.accept(ret);
    }
}
