package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the app engine's module base class: a module lives on a page's web view, may start
 * screens for a result, and is cleaned when the page closes.
 */
public class UZModule {
    protected Context mContext;
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = webView.getContext();
        webView.addCleaner(this::onClean);
    }

    public Context getContext() {
        return mContext;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mWebView.startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }
}
