/*
 * Robolectric tests of the OCR module against a local OcrServer stub. The stub records the last
 * request path, authorization header, side and image bytes. PhotoCamera shadows the camera and
 * hands out Example.photo() as its JPEG. Calls go through Harness: each UZModuleContext adds its
 * answer to one list, and result(index) reads it back in call order. Camera screens are opened
 * from the intent the page started, then closed so their result reaches the module, which uploads
 * only after that.
 */
package com.dorrobex.AliyunOcrIdCard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import com.dorrobex.AliyunOcrIdCard.camera.CameraActivity;
import com.dorrobex.Harness;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import example.Example;
import example.PhotoCamera;
import ocrstub.OcrServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {
    /**
     * Stopped after every test. One test stops it early so that the upload itself fails.
     */
    private OcrServer server;
    private Harness harness;
    private APIModuleOcr ocr;

    @Before
    public void setUp() throws Exception {
        server = new OcrServer();
        harness = new Harness();
        ocr = harness.module(APIModuleOcr.class);
        // Each test sets the bytes the shadow camera returns. The path tests also write these
        // bytes to a temp file, so the upload can be compared byte for byte.
        PhotoCamera.jpeg = Example.photo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String result(int index) throws Exception {
        // The result field is either JSON text, which callers parse again, or a plain status
        // string such as "401" or "err"; String.valueOf returns both as text.
        return String.valueOf(((JSONObject) harness.answer(index)).get("result"));
    }

    @Test
    public void pathUploadsTheFileToTheServiceOfItsSide() throws Exception {
        File image = File.createTempFile("card", ".jpg");
        Files.write(image.toPath(), PhotoCamera.jpeg);
        // Side "face" goes to the ID card path, and the header is "APPCODE " followed by the
        // appCode, e.g. "APPCODE code1".
        ocr.jsmethod_aliyun_ocr_path(harness.call("{appCode:'code1', side:'face', imgPath:'" + image + "'}"));
        assertEquals(new JSONObject(result(0)).getString("side"), "face");
        assertEquals("/rest/160601/ocr/ocr_idcard.json", server.lastPath);
        assertEquals("APPCODE code1", server.lastAuthorization);
        assertArrayEquals(PhotoCamera.jpeg, server.lastImage);

        // An empty side sends the request to the business license path and sends no side at all,
        // which is why lastSide is null.
        ocr.jsmethod_aliyun_ocr_path(harness.call("{appCode:'code1', side:'', imgPath:'" + image + "'}"));
        assertEquals(PhotoCamera.jpeg.length, new JSONObject(result(1)).getInt("image_bytes"));
        assertEquals("/rest/160601/ocr/ocr_business_license.json", server.lastPath);
        assertEquals(null, server.lastSide);

        // Two calls in flight: each reply reaches the call that sent it.
        Map<String, Object> replies = new ConcurrentHashMap<>();
        for (String side : new String[] {"face", "back"}) {
            JSONObject args = new JSONObject("{appCode:'code1', side:'" + side + "', imgPath:'" + image + "'}");
            // The context is built directly instead of through harness.call, so each reply is
            // stored under the side that sent it and not by arrival order.
            ocr.jsmethod_aliyun_ocr_path(new UZModuleContext(harness.page, args, reply -> replies.put(side, reply)));
        }
        // This waits at most 100 * 50 ms = 5 s for both replies before the checks run.
        for (int i = 0; i < 100 && replies.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("face", new JSONObject(((JSONObject) replies.get("face")).getString("result")).getString("side"));
        assertEquals("back", new JSONObject(((JSONObject) replies.get("back")).getString("result")).getString("side"));
    }

    @Test
    public void refusedOrFailedRequestsAnswerTheirStatusOrErr() throws Exception {
        // The temp file stays empty. With it, an empty appCode is answered 401 and side "back" is
        // answered 400, and the module passes each status on as the result.
        File empty = File.createTempFile("card", ".jpg");
        ocr.jsmethod_aliyun_ocr_path(harness.call("{appCode:'', side:'face', imgPath:'" + empty + "'}"));
        assertEquals("401", result(0));
        ocr.jsmethod_aliyun_ocr_path(harness.call("{appCode:'code1', side:'back', imgPath:'" + empty + "'}"));
        assertEquals("400", result(1));
        // A missing image file and a stopped server both produce the result "err", not a status
        // code.
        ocr.jsmethod_aliyun_ocr_path(harness.call("{appCode:'code1', side:'back', imgPath:'/none.jpg'}"));
        assertEquals("err", result(2));
        server.stop();
        ocr.jsmethod_aliyun_ocr_path(harness.call("{appCode:'code1', side:'back', imgPath:'" + empty + "'}"));
        assertEquals("err", result(3));
    }

    @Test
    public void idCardAndLicenseAreTakenCroppedAndUploaded() throws Exception {
        ocr.jsmethod_aliyun_ocr_idcard(harness.call("{appCode:'code2', side:'back'}"));
        // Shoots and confirms in CameraActivity. The result intent then holds the cropped image's
        // path under Constant.DIR_ROOT.
        Activity camera = takeAndConfirm();
        String path = shadowOf(camera).getResultIntent().getStringExtra("image_path");
        assertEquals(CameraActivity.RESULT_CODE, shadowOf(camera).getResultCode());
        assertTrue(path.startsWith(com.dorrobex.AliyunOcrIdCard.global.Constant.DIR_ROOT));
        byte[] saved = Files.readAllBytes(new File(path).toPath());
        // The saved file's first two bytes are checked before the same file is compared with what
        // the stub received.
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);
        // Only when the screen's result is handed back does the module upload, so result(0) and
        // lastImage are read after this.
        harness.close(camera);
        assertEquals("back", new JSONObject(result(0)).getString("side"));
        assertArrayEquals(saved, server.lastImage);

        ocr.jsmethod_aliyun_ocr_business_license(harness.call("{appCode:'code3'}"));
        harness.close(takeAndConfirm());
        assertEquals(saved.length, new JSONObject(result(1)).getInt("image_bytes"));
        assertEquals("/rest/160601/ocr/ocr_business_license.json", server.lastPath);
        assertEquals("APPCODE code3", server.lastAuthorization);
    }

    private Activity takeAndConfirm() throws Exception {
        CameraActivity camera = harness.open(CameraActivity.class);
        // Waits just over one second after opening, because a take click within a second is
        // ignored.
        Thread.sleep(1100);
        camera.findViewById(R.id.iv_camera_take).performClick();
        // Lets the queued picture and crop work run, so the confirm button acts on a taken photo.
        Harness.idle();
        camera.findViewById(R.id.iv_camera_result_ok).performClick();
        return camera;
    }

    @Test
    public void closedOrCancelledCameraAnswersErr() throws Exception {
        ocr.jsmethod_aliyun_ocr_idcard(harness.call("{appCode:'code1', side:'face'}"));
        CameraActivity camera = harness.open(CameraActivity.class);
        Thread.sleep(1100);
        camera.findViewById(R.id.iv_camera_take).performClick();
        // A take shows the result bar. Cancel brings back the option bar and hides the crop view.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ll_camera_result).getVisibility());
        camera.findViewById(R.id.iv_camera_result_cancel).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ll_camera_option).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.crop_image_view).getVisibility());
        // A second take within a second of the first is ignored.
        camera.findViewById(R.id.iv_camera_take).performClick();
        assertEquals(View.GONE, camera.findViewById(R.id.ll_camera_result).getVisibility());
        // Closing the camera without confirming finishes the screen, and the module answers "err".
        camera.findViewById(R.id.iv_camera_close).performClick();
        assertTrue(camera.isFinishing());
        harness.close(camera);
        assertEquals("err", result(0));
    }

    @Test
    public void flashTurnsTheTorchOnAndOffOrSaysThereIsNone() throws Exception {
        ocr.jsmethod_aliyun_ocr_idcard(harness.call("{appCode:'code1', side:'face'}"));
        CameraActivity camera = harness.open(CameraActivity.class);
        camera.findViewById(R.id.iv_camera_flash).performClick();
        // The shadow camera lists no flash modes at first, so the flash button only shows the
        // no-flash toast.
        assertEquals(camera.getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());

        Camera.Parameters parameters = PhotoCamera.last.getParameters();
        // Once off and torch are listed as supported, each click switches the flash mode between
        // torch and off.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.findViewById(R.id.iv_camera_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, PhotoCamera.last.getParameters().getFlashMode());
        camera.findViewById(R.id.iv_camera_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, PhotoCamera.last.getParameters().getFlashMode());
    }
}
