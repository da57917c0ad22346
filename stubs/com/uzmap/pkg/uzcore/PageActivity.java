package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

/**
 * Stand-in for the app engine's page activity (the app's launcher): it holds the page's web view,
 * builds the modules a page script asks for on it, and hands activity results back to them.
 */
public class PageActivity extends Activity {
    private UZWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new UZWebView(this);
    }

    public UZWebView getWebView() {
        return mWebView;
    }

    /** Builds the named module on this page's web view, as the engine does for a page script. */
    public UZModule loadModule(String className) throws ReflectiveOperationException {
        return (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(mWebView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
