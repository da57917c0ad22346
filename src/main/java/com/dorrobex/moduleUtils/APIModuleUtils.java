/*
 * Script-facing module whose playSound method reads bellName from the call and hands it, with the
 * module's context, to Utils.playSound; onClean releases the references held in its fields.
 */
package com.dorrobex.moduleUtils;

import android.app.AlertDialog;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class APIModuleUtils extends UZModule {
    private final String TAG = "moduleLog";
    private AlertDialog.Builder mAlert;
    private UZModuleContext mJsCallback, mJsCallbackAddress;

    public APIModuleUtils(UZWebView webView) {
        super(webView);
    }

    /**
     * 播报声音
     *
     * @param moduleContext
     */
    public void jsmethod_playSound(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        // Names other than approval, remind and system fall through to resource id 0 inside
        // Utils.playSound.
        String bellName = moduleContext.optString("bellName");
        Utils.playSound(getContext(), bellName);
    }

    @Override
    protected void onClean() {
        if (mAlert != null) {
            mAlert = null;
        }
        if (mJsCallback != null) {
            mJsCallback = null;
        }
        if (mJsCallbackAddress != null) {
            mJsCallbackAddress = null;
        }
    }
}
