/*
 * Bridges JavaScript calls from a UZWebView page to an OCR web service. Each jsmethod_ entry point
 * stores the caller's context, the appCode and a document type. It then either opens
 * CameraActivity for a capture or passes a local image path straight to upOcr. onActivityResult
 * hands the captured file path to upOcr, which reads the file as Base64, picks a JSON body and
 * endpoint from the stored type, and posts it asynchronously with OkHttp. The reply, or "err",
 * goes back once to the context that started the upload. mJsCallback, appCode and type are shared
 * state set by the latest entry call and read later by upOcr.
 */
package com.dorrobex.AliyunOcrIdCard;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.dorrobex.AliyunOcrIdCard.camera.CameraActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class APIModuleOcr extends UZModule {
    private AlertDialog.Builder mAlert;
    /**
     * Context of the JS call still waiting for a reply; it is set to null as soon as that call has
     * been answered.
     */
    private UZModuleContext mJsCallback;
    private UZModuleContext mJsCallbackAddress;


    private final String TAG = "jeremy";

    /**
     * Sent as "APPCODE " plus this value in the Authorization header of every upload, and
     * overwritten by each entry call.
     */
    private String appCode = "";  //阿里ocr获取授权时获取的appCode

    /**
     * Document kind: 1 is ID card front, 2 is ID card back and 3 is business license; upOcr reads
     * it to choose body and endpoint, so it must be set before upOcr runs.
     */
    private int type = 0;

    public APIModuleOcr(UZWebView webView) {
        super(webView);
    }

    /*
     *  js 调用原生方法 调用摄像头拍摄身份证
     */
    public void jsmethod_aliyun_ocr_idcard(final UZModuleContext moduleContext) {
        // A new call replaces any callback still pending, so the earlier JS caller never gets a
        // reply unless its upload was already sent.
        mJsCallback = moduleContext;
        String side = moduleContext.optString("side");
        appCode = moduleContext.optString("appCode");
        // Preset to 1 so any side other than "back", including a missing one, is treated as the
        // front; for example "back" gives 2 and requestCode 2.
        type = 1;
        if("face".equals(side)){
            type = 1;
        }else if("back".equals(side)){
            type = 2;
        }
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("take_type",type);
        // The request code mirrors type, but onActivityResult ignores it and relies on the type
        // field instead.
        startActivityForResult(intent, type);
    }
    /*
     *  js 调用原生方法 调用摄像头拍摄营业执照
     */
    public void jsmethod_aliyun_ocr_business_license(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        appCode = moduleContext.optString("appCode");
        type = 3;
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("take_type",3);
        startActivityForResult(intent, 3);
    }
    /*
    *  js 调用原生方法 识别本地图片
    */
    public void jsmethod_aliyun_ocr_path(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        appCode = moduleContext.optString("appCode");
        String path = moduleContext.optString("imgPath");
        String side = moduleContext.optString("side");
        // Unlike the camera entry for ID cards, a side that is neither "face" nor "back" falls
        // back here to 3, the business-license request.
        type = 3;
        if("face".equals(side)){
            type = 1;
        }else if("back".equals(side)){
            type = 2;
        }
        try {
            // Runs in the same call, with no camera step; an unreadable path reaches the catch
            // through the JSONException that upOcr throws.
            upOcr(path);
        } catch (JSONException e) {
            if (mJsCallback != null) {
                Map<String, Object> retHashMap = new HashMap<String, Object>();
                retHashMap.put("result", "err");
                JSONObject ret = new JSONObject(retHashMap);
                mJsCallback.success(ret, true);
                mJsCallback = null;
            }
        }
    }

    /*
     *  处理相机拍摄结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CameraActivity.RESULT_CODE marks a finished capture. Any other code, including a cancel,
        // reports "err".
        if(resultCode == CameraActivity.RESULT_CODE){
            // A null Intent yields "" here, which the emptiness check below treats like a missing
            // path.
            String path = getImagePath(data, "image_path");
            // An empty path on that code leaves the callback pending with no reply.
            if (!TextUtils.isEmpty(path)) {
                try {
                    upOcr(path);
                } catch (JSONException e) {
                    if (mJsCallback != null) {
                        Map<String, Object> retHashMap = new HashMap<String, Object>();
                        retHashMap.put("result", "err");
                        JSONObject ret = new JSONObject(retHashMap);
                        mJsCallback.success(ret, true);
                        mJsCallback = null;
                    }
                }
            }
        }else {
            if (mJsCallback != null) {
                Map<String, Object> retHashMap = new HashMap<String, Object>();
                retHashMap.put("result", "err");
                JSONObject ret = new JSONObject(retHashMap);
                mJsCallback.success(ret, true);
                mJsCallback = null;
            }
        }

    }

    /**
     * Builds {"dataType": type, "dataValue": dataValue}; a put failure is only logged, and the
     * partly filled object is still returned.
     */
    public static JSONObject getParam(int type, String dataValue){
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("dataType", type);
            paramJson.put("dataValue", dataValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramJson;
    }
    /*
     *  提交ocr识别
     */
    public void upOcr(String path) throws JSONException {
        String codeByBase64 = imageToBase64(path);
        if (codeByBase64 == null) {
            // Thrown as a JSONException so that each caller's existing catch block answers "err"
            // to the pending JS call.
            throw new JSONException("image not readable: " + path);
        }
        String bodys = "";
        String url = "";
        if(3 == type) { //营业执照

            // The Base64 text needs no escaping inside the JSON string because Base64 characters
            // include no quotes or backslashes, and NO_WRAP keeps out line breaks.
            bodys = "{\n" +
                    "\t\"image\":  \"" + codeByBase64 + "\"\n" +
                    "}";
                url = "https://dm-58.data.aliyun.com/rest/160601/ocr/ocr_business_license.json";

        }else {  //身份证

            if(1 == type){ //身份证正面
                // configure is a string whose content is itself JSON, hence the escaped quotes:
                // the service receives "{\"side\":\"face\"}" as text.
                bodys = "{\n" +
                        "\t\"image\":  \"" + codeByBase64 + "\",\n" +
                        "\t\"configure\": \"{\\\"side\\\":\\\"face\\\"}\" \n" +
                        "}";
                url = "https://dm-51.data.aliyun.com/rest/160601/ocr/ocr_idcard.json";
            }else {  //身份证反面
                bodys = "{\n" +
                        "\t\"image\":  \"" + codeByBase64 + "\",\n" +
                        "\t\"configure\": \"{\\\"side\\\":\\\"back\\\"}\" \n" +
                        "}";
                url = "https://dm-51.data.aliyun.com/rest/160601/ocr/ocr_idcard.json";
            }
        }
        //post方式请求数据
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, bodys);
        Headers header = new Headers.Builder()
                .add("Authorization","APPCODE " + appCode)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(header)
                .build();
        Call call = client.newCall(request);
        // The reply goes to the call that sent this request, even if a later call has replaced
        // mJsCallback meanwhile.
        final UZModuleContext jsCallback = mJsCallback;
        // enqueue returns at once, and the callbacks run later on an OkHttp worker thread, so the
        // JS reply is sent from that thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answerUpload(jsCallback, "err");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 2xx status forwards the raw response body text as result; any other status
                // forwards the integer HTTP code, for example {"result": 403}.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    answerUpload(jsCallback, result);
                }else {
                     // The body is never read on this path, so closing the response releases its
                     // connection.
                     response.close();
                     answerUpload(jsCallback, response.code());
                }
            }
        });
    }

    /**
     * Answers {"result": result} to the call that sent an upload, and forgets that call if it is
     * still the pending one.
     */
    private void answerUpload(UZModuleContext jsCallback, Object result) {
        if (jsCallback != null) {
            Map<String, Object> retHashMap = new HashMap<String, Object>();
            retHashMap.put("result", result);
            JSONObject ret = new JSONObject(retHashMap);
            jsCallback.success(ret, true);
            // Compares by reference, so a newer pending call that replaced mJsCallback during the
            // upload is left in place.
            if (mJsCallback == jsCallback) {
                mJsCallback = null;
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
        if (mJsCallbackAddress != null) {
            mJsCallbackAddress = null;
        }
    }


    public static String getImagePath(Intent data, String IMAGE_PATH) {
        String path = data != null ? data.getStringExtra(IMAGE_PATH) : "";

        return path;
    }

    /**
     * 图片转base64
     *
     * @param path
     */
    public static String imageToBase64(String path) {
        // Returns null for an empty path and also on any read error, since the exception is only
        // logged; upOcr then answers "err" instead of uploading.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);

            //用NO_WRAP标志进行编码，不插入换行，JSON字符串中不能有换行
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
