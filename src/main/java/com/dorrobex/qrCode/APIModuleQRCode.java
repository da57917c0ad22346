/*
 * Opens the scanning screen from a script call and sends the scanned text back to that call.
 * jsmethod_openScanner stores the call context in mJsCallback and starts CaptureActivity with
 * three option strings; onActivityResult answers only a RESULT_OK result for request code 300,
 * putting either the fixed value importBtn or the SCAN_RESULT extra under the key scanConetent.
 * After a success the context is cleared, so each openScanner call is answered at most once.
 */
package com.dorrobex.qrCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dorrobex.moduleUtils.Utils;
import com.dorrobex.qrCode.zxing.app.CaptureActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扫码
 */
public class APIModuleQRCode extends UZModule {
    private final String TAG = "moduleLog";
    /**
     * Matched in onActivityResult to pick out the scanner's result.
     */
    static final int ACTIVITY_REQUEST_CODE_A = 300;
    static final int RESULT_SHOWINPUTVIEW = 400;
    private AlertDialog.Builder mAlert;
    private UZModuleContext mJsCallback;

    public APIModuleQRCode(UZWebView webView) {
        super(webView);
    }

    /**
     * 打开扫码界面
     *
     * @param moduleContext
     */
    public void jsmethod_openScanner(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        Intent intent = new Intent(getContext(), CaptureActivity.class);
        intent.putExtra("showInputView", moduleContext.optString("showInputView"));
        intent.putExtra("titleText", moduleContext.optString("titleText"));
        intent.putExtra("tipText", moduleContext.optString("tipText"));
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_A);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /* 二维码 */
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_REQUEST_CODE_A) {
            if (data != null) {
                boolean isBtn = data.getBooleanExtra("isBtn", false);
                // When the capture screen reports isBtn, the script receives the fixed value
                // importBtn instead of scanned text.
                if (isBtn) {
                    Map<String, String> params = new HashMap<>();
                    params.put("scanConetent", "importBtn");
                    JSONObject ret = new JSONObject(params);
                    if (mJsCallback != null) {
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    }
                } else {
                    String result = data.getStringExtra("SCAN_RESULT");
                    // A missing SCAN_RESULT or no stored call context both end in the failure
                    // toast.
                    if (result != null && mJsCallback != null) {
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("scanConetent", result);
                            JSONObject ret = new JSONObject(params);
                            mJsCallback.success(ret, true);
                            mJsCallback = null;
                        } catch (Exception e) {
                            Utils.showToast("扫描失败,请重试", getContext());
                            e.printStackTrace();
                        }
                    } else {
                        Utils.showToast("扫描失败,请重试", getContext());
                    }
                }
            }
        }
    }

    @Override
    protected void onClean() {
        if (mAlert != null) {
            mAlert = null;
        }
        if (mJsCallback != null) {
            mJsCallback = null;
        }
    }
}
