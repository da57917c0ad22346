/*
 * Robolectric tests for APIModuleQRCode's scanner. openScanner starts CaptureActivity, which the
 * harness opens, and the PhotoCamera shadow feeds camera preview frames to it. A frame that
 * decodes, or the input button, finishes the scanner. After the harness closes it, the page gets a
 * JSON answer whose scanConetent holds the text. A result with no text instead shows a failure
 * toast and answers nothing.
 */
package com.dorrobex.qrCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorrobex.Harness;
import com.dorrobex.moduleUtils.Utils;
import com.dorrobex.qrCode.zxing.app.CaptureActivity;
import com.dorrobex.sdk.moduleAmap.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import example.Example;
import example.PhotoCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCamera.class)
public class QRCodeTest {
    private Harness harness;
    private APIModuleQRCode qrCode;

    @Before
    public void setUp() throws Exception {
        harness = new Harness();
        qrCode = harness.module(APIModuleQRCode.class);
    }

    @Test
    public void scannedCodeAnswersItsText() throws Exception {
        qrCode.jsmethod_openScanner(harness.call("{titleText:'扫码', tipText:''}"));
        CaptureActivity scanner = harness.open(CaptureActivity.class);
        assertEquals("扫码", ((TextView) scanner.findViewById(R.id.capture_title)).getText().toString());
        // The tipText given was empty, so the tip falls back to Utils.tipText.
        assertEquals(Utils.tipText, ((TextView) scanner.findViewById(R.id.capture_tip)).getText().toString());

        // An all-zero frame of 640×480×3/2 = 460800 bytes, the NV21 size for 640×480, holds no
        // code, so the scanner keeps running.
        shadowOf(PhotoCamera.last).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(scanner.isFinishing());
        // A frame showing the code for order-42 decodes and finishes the scanner.
        shadowOf(PhotoCamera.last).invokePreviewCallback(Example.qrFrame("order-42", 640, 480));
        assertTrue(scanner.isFinishing());
        harness.close(scanner);
        assertEquals("order-42", ((JSONObject) harness.answers.get(0)).getString("scanConetent"));
    }

    @Test
    public void inputButtonAnswersImportBtn() throws Exception {
        qrCode.jsmethod_openScanner(harness.call("{showInputView:'true', tipText:'对准条码'}"));
        CaptureActivity scanner = harness.open(CaptureActivity.class);
        assertEquals("对准条码", ((TextView) scanner.findViewById(R.id.capture_tip)).getText().toString());
        // The input button finishes the scanner with importBtn in place of decoded text.
        scanner.findViewById(R.id.capture_input).performClick();
        harness.close(scanner);
        assertEquals("importBtn", ((JSONObject) harness.answers.get(0)).getString("scanConetent"));
    }

    @Test
    public void resultWithoutTextShowsTheFailureToast() throws Exception {
        qrCode.jsmethod_openScanner(harness.call("{}"));
        // The result goes straight to onActivityResult with the module's request code, RESULT_OK
        // and an intent that carries no text.
        qrCode.onActivityResult(APIModuleQRCode.ACTIVITY_REQUEST_CODE_A, Activity.RESULT_OK, new Intent());
        assertEquals("扫描失败,请重试", ShadowToast.getTextOfLatestToast());
        // No answer reaches the page for the failed scan.
        assertTrue(harness.answers.isEmpty());
    }
}
