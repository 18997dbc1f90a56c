// Stands in for the Baidu OCR Android SDK client (com.baidu.ocr.sdk.OCR): token from AK/SK, then recognition over Baidu's REST routes.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OCR {
    private static OCR instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile AccessToken token;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) instance = new OCR();
        return instance;
    }

    /** Baidu's host, or the services stand-in named by the system property scan.services. */
    private static String host() {
        String host = System.getProperty("scan.services", "https://aip.baidubce.com");
        return host.endsWith("/") ? host : host + "/";
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        HttpUrl url = HttpUrl.get(host() + "oauth/2.0/token").newBuilder().addQueryParameter("grant_type", "client_credentials")
                .addQueryParameter("client_id", ak).addQueryParameter("client_secret", sk).build();
        call(listener, () -> new Request.Builder().url(url).post(RequestBody.create(new byte[0])).build(),
                json -> token = new AccessToken(json.getString("access_token")));
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        recognize("rest/2.0/ocr/v1/general_basic", params, listener, GeneralResult::new);
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        recognize("rest/2.0/ocr/v1/idcard", params, listener, IDCardResult::new);
    }

    /** Exam-paper analysis and recognition (doc_analysis); the SDK spells it so. */
    public void recoginzeExampleDoc(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("rest/2.0/ocr/v1/doc_analysis", params, listener, OcrResponseResult::new);
    }

    private <T> void recognize(String path, OcrRequestParams params, OnResultListener<T> listener, Result<String, T> make) {
        AccessToken t = token;
        call(listener, () -> {
            if (t == null) throw new OCRError(110, "Access token invalid or no longer valid");
            FormBody.Builder form = new FormBody.Builder()
                    .add("image", Base64.encodeToString(Files.readAllBytes(params.getImageFile().toPath()), Base64.NO_WRAP));
            for (Map.Entry<String, String> e : params.getStringParams().entrySet()) form.add(e.getKey(), e.getValue());
            return new Request.Builder().url(host() + path + "?access_token=" + t.getAccessToken()).post(form.build()).build();
        }, json -> make.of(json.toString()));
    }

    /** Runs the request on OkHttp's threads and answers on the main thread. */
    @SuppressWarnings("unchecked")
    private <T> void call(OnResultListener<T> listener, Callable<Request> request, Result<JSONObject, T> read) {
        client.dispatcher().executorService().execute(() -> {
            Object answer;
            try (Response response = client.newCall(request.call()).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                if (json.has("error_code")) answer = new OCRError(json.getInt("error_code"), json.optString("error_msg"));
                else if (json.has("error")) answer = new OCRError(response.code(), json.optString("error_description"));
                else answer = read.of(json);
            } catch (OCRError e) {
                answer = e;
            } catch (IOException e) {
                answer = new OCRError(283504, "Network error: " + e.getMessage());
            } catch (Exception e) {
                answer = new OCRError(283505, String.valueOf(e));
            }
            Object result = answer;
            main.post(() -> {
                if (result instanceof OCRError) listener.onError((OCRError) result);
                else listener.onResult((T) result);
            });
        });
    }

    private interface Result<A, B> {
        B of(A a) throws Exception;
    }
}
