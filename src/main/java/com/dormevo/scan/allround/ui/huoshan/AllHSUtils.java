/*
 * Sends one image-processing request to a remote visual API and signs it with an HMAC-SHA256
 * Authorization header. loadHS stores the caller's inputs and reads cached keys from AllMmkvUtil.
 * If either key is empty it fetches them through AccountInfoLoader first; otherwise it goes
 * straight to initData. initData runs a fixed chain: choose action, version and content type from
 * homeDisplayType, URL-encode the images, hash the body, fill credentials, metaData and
 * httpRequestInfo, build the signature, then post with OkHttp. Every step passes values through
 * instance fields, and the outcome reaches the caller only through hsCallBack.
 */
package com.dormevo.scan.allround.ui.huoshan;

import android.text.TextUtils;
import android.util.Log;

import com.dormevo.scan.allround.util.AllMmkvUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import accountsdk.info.account.AccountInfoCallback;
import accountsdk.info.account.AccountInfoLoader;

import com.dormevo.scan.allround.apiall.AllApiConstantsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AllHSUtils {
    public static final String TAG = "123:";
    //账号信息
    public String ak = "";
    /**
     * Secret key that seeds the HMAC chain in getSignature; ak goes in clear text into the
     * Authorization header.
     */
    public String sk = "";
    /**
     * These three holders are refilled by initCredentialsData on every request and read back by
     * the signing helpers, so they must be filled before getAuthorization runs.
     */
    public final AllCredentials credentials;
    public final AllMetaData metaData;
    public final AllHttpRequestInfo httpRequestInfo;
    /**
     * URL-encoded copies of the images are used only to build the hashed body string in
     * bodySHA256; loadWeb sends the raw strings through FormBody.
     */
    public String urlEncodeBase64Img = "";
    public String urlEncodeBase64Template = "";
    //请求类型
    public int homeDisplayType = 1;
    //base64图片
    public String base64Img = "";
    //base64模板图
    public String base64Template = "";
    //加密
    public String bodySHA256 = "";
    //卡通类型
    public String cartoonType = "";
    /**
     * Used only for homeDisplayType 14, where it becomes the target_age field of the JSON body.
     */
    public int targetAge = 5;
    /**
     * Used only for homeDisplayType 18, where it is sent as hair_type and included in the hashed
     * body.
     */
    public String hairType = "0";
    public AllHSCallBack hsCallBack = null;
    /**
     * Action and version go both into the request URL query and into the canonical query string,
     * so both places see the same pair; setActionAndVersion overwrites them for types 11 to 19.
     */
    public String action = "JPCartoon";
    public String version = "2020-08-26";
    //请求类型
    public String contentType = "application/x-www-form-urlencoded";
    /**
     * Built only for type 14; the same string is both hashed and sent as the JSON body.
     */
    public String bodyJsonStr="";

    public AllHSUtils() {
        credentials = new AllCredentials();
        metaData = new AllMetaData();
        httpRequestInfo = new AllHttpRequestInfo();
    }


    /**
     * 图片转 urlEncodeBase64Img
     */
    private void imgToBase64() {
        try {
            // The charset is named by string, so the checked exception must be caught, but UTF-8
            // is a charset every Java runtime must support.
            urlEncodeBase64Img = URLEncoder.encode(base64Img, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片转 urlEncodeBase64Template
     */
    private void templateToBase64() {
        try {
            urlEncodeBase64Template = URLEncoder.encode(base64Template, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取账号信息
     */
    private void getAccountInfro() {
        // The callback caches the returned keys under huoshan_ak and huoshan_sk so later loadHS
        // calls skip this lookup, then continues the same request through initData.
        AccountInfoLoader.loadAccountInfo("smqns", false, new AccountInfoCallback() {
            @Override
            public void zijieInfro(String access_key_id, String secret_access_key) {
                ak = access_key_id;
                sk = secret_access_key;
                AllMmkvUtil.set("huoshan_ak", ak);
                AllMmkvUtil.set("huoshan_sk", sk);
                initData();
            }

            @Override
            public void error() {
                // No keys means no request is made; the caller only learns of it through the error
                // callback.
                if (hsCallBack != null) {
                    hsCallBack.error();
                }
            }
        });
    }


    /**
     * 设置接口名、版本和请求类型
     */
    private void setActionAndVersion() {
        // Only values 11 to 19 are mapped; any other homeDisplayType leaves the previous action,
        // version and contentType in place. Type 14 is the only JSON request and builds its body
        // here, because bodySHA256 runs next and must hash that exact string.
        if (homeDisplayType == 11) {
            action = "JPCartoon";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 12) {
            action = "ConvertPhoto";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 13) {
            action = "FacePretty";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 14) {
            action = "AllAgeGeneration";
            version = "2022-08-31";
            contentType = "application/json";
            List stringList = new ArrayList();
            // The service field binary_data_base64 takes an array, so the single image is wrapped
            // as a one-element list.
            stringList.add(base64Img);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("req_key", "all_age_generation");
                jsonBody.put("binary_data_base64", new JSONArray(stringList));
                jsonBody.put("target_age", targetAge);
                bodyJsonStr = jsonBody.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (homeDisplayType == 15) {
            action = "ImageAnimation";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 16) {
            action = "HumanSegment";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 17) {
            action = "FaceSwap";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 18) {
            action = "HairStyle";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 19) {
            action = "DollyZoom";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        }
    }

    /**
     * 请求体加密
     */
    private void bodySHA256() {
        // Each string is the form body for its type, with the same keys, fixed values and order
        // that loadWeb adds. The hash is sent as X-Content-Sha256 and also becomes the last line
        // of the canonical request. For example, type 12 hashes "image_base64=" followed by the
        // encoded image and nothing else.
        if (homeDisplayType == 11) {
            bodySHA256 = AllUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img + "&cartoon_type=" + cartoonType);
        } else if (homeDisplayType == 12) {
            bodySHA256 = AllUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img);
        } else if (homeDisplayType == 13) {
            bodySHA256 = AllUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img + "&do_risk=false");
        } else if (homeDisplayType == 14) {
            bodySHA256 = AllUtils.shaEncrypt(bodyJsonStr);
        } else if (homeDisplayType == 15) {
            bodySHA256 = AllUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img);
        } else if (homeDisplayType == 16) {
            bodySHA256 = AllUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img + "&refine=0&return_foreground_image=1");
        } else if (homeDisplayType == 17) {
            bodySHA256 = AllUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img + "&template_base64=" + urlEncodeBase64Template + "&action_id=faceswap&version=2.0&do_risk=false");
        } else if (homeDisplayType == 18) {
            bodySHA256 = AllUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img + "&hair_type=" + hairType + "&do_risk=false");
        } else if (homeDisplayType == 19) {
            bodySHA256 = AllUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The order matters. setActionAndVersion comes first because the body hash and query
        // string need its output. bodySHA256 must run before initCredentialsData, which copies the
        // hash into the signed headers. getAuthorization reads everything the earlier steps wrote.
        // Any exception stops the chain before a request is sent and reports error.
        try {
            setActionAndVersion();
            imgToBase64();
            templateToBase64();
            bodySHA256();
            initCredentialsData();
            String authorization = getAuthorization();
            loadWeb(base64Img, base64Template, authorization);
        } catch (Exception e) {
            if (hsCallBack != null) {
                hsCallBack.error();
            }
        }
    }

    private void loadWeb(String image_base64, String template_base64, String authorization) throws JSONException {
        // A new client is created per call; the request runs asynchronously, so loadWeb returns
        // before any result is known.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = null;
        // Form fields here must stay in step with the strings hashed in bodySHA256 for the same
        // type; adding or reordering a field in only one place changes the body without changing
        // its signed hash.
        if (homeDisplayType == 11) {
            //参数
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("image_base64", image_base64)
                    .add("cartoon_type", cartoonType);
            requestBody = formBuilder.build();
        } else if (homeDisplayType == 12) {
            //参数
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("image_base64", image_base64);
            requestBody = formBuilder.build();
        } else if (homeDisplayType == 13) {
            //参数
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("image_base64", image_base64)
                    .add("do_risk", "false");
            requestBody = formBuilder.build();
        } else if (homeDisplayType == 14) {
            // Type 14 posts the prebuilt JSON string rather than form fields, matching the
            // application/json contentType chosen earlier.
            requestBody = RequestBody.create(MediaType.parse("application/json"), bodyJsonStr.getBytes());
        } else if (homeDisplayType == 15) {
            //参数
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("image_base64", image_base64);
            requestBody = formBuilder.build();
        } else if (homeDisplayType == 16) {
            //参数
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("image_base64", image_base64)
                    .add("refine", "0")
                    .add("return_foreground_image", "1");
            requestBody = formBuilder.build();
        } else if (homeDisplayType == 17) {
            //参数
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("image_base64", image_base64)
                    .add("template_base64", template_base64)
                    .add("action_id", "faceswap")
                    .add("version", "2.0")
                    .add("do_risk", "false");
            requestBody = formBuilder.build();
        } else if (homeDisplayType == 18) {
            //参数
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("image_base64", image_base64)
                    .add("hair_type", hairType)
                    .add("do_risk", "false");
            requestBody = formBuilder.build();
        } else if (homeDisplayType == 19) {
            //参数
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("image_base64", image_base64);
            requestBody = formBuilder.build();
        }
        Request.Builder requestBuilder = new Request.Builder();
        // The query string appended here must equal the canonical query string set in
        // initCredentialsData, since that string is part of what gets signed.
        requestBuilder.url(AllApiConstantsKt.serviceUrl("https://visual.volcengineapi.com/") + "?Action=" + action + "&Version=" + version);
        requestBuilder.addHeader("Host", "visual.volcengineapi.com");
        requestBuilder.addHeader("User-Agent", "volc-sdk-android/v1.0.0");
        requestBuilder.addHeader("Content-Type", contentType);
        // The timestamp is read back from credentials rather than taken again, so the sent X-Date
        // equals the one used in the credential scope and string to sign.
        requestBuilder.addHeader("X-Date", credentials.getDate());
        requestBuilder.addHeader("X-Content-Sha256", bodySHA256);
        requestBuilder.addHeader("Authorization", authorization);
        requestBuilder.post(requestBody);
        // OkHttp runs these callbacks on its own background thread, so finish and error are not
        // delivered on the Android main thread.
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (hsCallBack != null) {
                    hsCallBack.error();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optString defaults mean a missing code becomes "error", which never
                        // equals "10000", so such responses take the error branch.
                        String code = jsonObject.optString("code", "error");
                        String data = jsonObject.optString("data", "error");
                        if (code.equals("10000")) {
                            if (hsCallBack != null) {
                                // The result field depends on the type: image for most types,
                                // video for 15 and 19, foreground_image for 16, and the first
                                // array element for 14. If the field is missing, the literal
                                // "error" is passed to finish rather than to error.
                                if (homeDisplayType == 11) {
                                    JSONObject imgJson = new JSONObject(data);
                                    hsCallBack.finish(imgJson.optString("image", "error"));
                                } else if (homeDisplayType == 12) {
                                    JSONObject imgJson = new JSONObject(data);
                                    hsCallBack.finish(imgJson.optString("image", "error"));
                                } else if (homeDisplayType == 13) {
                                    JSONObject imgJson = new JSONObject(data);
                                    hsCallBack.finish(imgJson.optString("image", "error"));
                                } else if (homeDisplayType == 14) {
                                    JSONArray imgJson = new JSONObject(data).optJSONArray("binary_data_base64");
                                    // A missing or empty result array for type 14 is reported as
                                    // an error instead of calling finish.
                                    if (imgJson != null && imgJson.length() > 0) {
                                        hsCallBack.finish(imgJson.get(0).toString());
                                    } else {
                                        hsCallBack.error();
                                    }
                                } else if (homeDisplayType == 15) {
                                    JSONObject imgJson = new JSONObject(data);
                                    hsCallBack.finish(imgJson.optString("video", "error"));
                                } else if (homeDisplayType == 16) {
                                    JSONObject imgJson = new JSONObject(data);
                                    hsCallBack.finish(imgJson.optString("foreground_image", "error"));
                                } else if (homeDisplayType == 17) {
                                    JSONObject imgJson = new JSONObject(data);
                                    hsCallBack.finish(imgJson.optString("image", "error"));
                                } else if (homeDisplayType == 18) {
                                    JSONObject imgJson = new JSONObject(data);
                                    hsCallBack.finish(imgJson.optString("image", "error"));
                                } else if (homeDisplayType == 19) {
                                    JSONObject imgJson = new JSONObject(data);
                                    hsCallBack.finish(imgJson.optString("video", "error"));
                                }
                            }
                        } else {
                            if (hsCallBack != null) {
                                hsCallBack.error();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (hsCallBack != null) {
                            hsCallBack.error();
                        }
                    }
                    // Logged after the callback on both the success and JSON-error paths, so the
                    // raw body is always visible in the log for a successful HTTP status.
                    Log.e(TAG, "onResponse1: " + json);
                } else {
                    Log.e(TAG, "onResponse2: " + response.toString());
                    if (hsCallBack != null) {
                        hsCallBack.error();
                    }
                }
            }
        });
    }

    /**
     * Region cn-north-1 and service cv feed both the credential scope and the key chain in
     * getSignature, so changing one here changes both consistently.
     */
    private void initCredentialsData() {
        credentials.setAccessKeyID(ak);
        credentials.setSecretAccessKey(sk);
        credentials.setRegion("cn-north-1");
        credentials.setService("cv");

        // The timestamp is taken once here and reused for X-Date, the credential scope date and
        // the string to sign; taking it again elsewhere would make them disagree.
        credentials.setDate(AllUtils.getCurrentFormatDate());

        metaData.setAlgorithm("HMAC-SHA256");
        metaData.setSignedHeaders(getSingnHeaders());

        metaData.setDate(AllUtils.toDate(credentials.getDate()));
        metaData.setCredentialScope(getCredentialScope("request"));

        httpRequestInfo.setStrHTTPRequestMethod("POST");
        httpRequestInfo.setStrCanonicalURI("/");
        httpRequestInfo.setStrCanonicalQueryString("Action=" + action + "&Version=" + version);
        httpRequestInfo.setHeaders(getRequestHeaders(bodySHA256));
    }

    /**
     * Joins four lines with newlines: algorithm, timestamp, credential scope and the SHA-256 of
     * the canonical request, e.g. "HMAC-SHA256\n<x-date>\n<date>/cn-north-1/cv/request\n<hash>".
     */
    private String getStringToSign(String strCanonicalRequest) {
        List<String> stringToSign = new ArrayList<>();
        stringToSign.add(metaData.getAlgorithm());
        stringToSign.add(credentials.getDate());
        stringToSign.add(metaData.getCredentialScope());
        stringToSign.add(AllUtils.shaEncrypt(strCanonicalRequest));
        return TextUtils.join("\n", stringToSign);
    }

    /**
     * Walks the signed header names in their sorted order and emits "name:value\n" for each one
     * present in the map, so the map keys must be lowercase. The header block already ends in a
     * newline and the join adds another, giving a blank line before the signed-header list. For
     * example:
     * "POST\n/\nAction=FaceSwap&Version=2020-08-26\ncontent-type:...\nhost:...\nx-content-sha256:...\nx-date:...\n\ncontent-type;host;x-content-sha256;x-date\n<body
     * hash>".
     */
    private String getCanonicalRequest() {
        String[] strSignedHeaderNames = metaData.getSignedHeaders().split(";");
        StringBuilder strCanonicalHeader = new StringBuilder();
        Map<String, String> headers = httpRequestInfo.getHeaders();
        for (String strSignedHeaderName : strSignedHeaderNames) {
            if (headers.containsKey(strSignedHeaderName)) {
                strCanonicalHeader.append(strSignedHeaderName).append(":").append(headers.get(strSignedHeaderName)).append("\n");
            }
        }

        List<String> CanonicalRequest = new ArrayList<>();
        CanonicalRequest.add(httpRequestInfo.getStrHTTPRequestMethod());
        CanonicalRequest.add(httpRequestInfo.getStrCanonicalURI());
        CanonicalRequest.add(httpRequestInfo.getStrCanonicalQueryString());
        CanonicalRequest.add(strCanonicalHeader.toString());
        CanonicalRequest.add(metaData.getSignedHeaders());
        CanonicalRequest.add(headers.get("x-content-sha256"));

        return TextUtils.join("\n", CanonicalRequest);
    }

    /**
     * Produces date/region/service/type, e.g. "<date>/cn-north-1/cv/request". getSignature derives
     * its key from these same four parts in the same order.
     */
    private String getCredentialScope(String serviceType) {
        List<String> scope = new ArrayList<>();
        scope.add(metaData.getDate());
        scope.add(credentials.getRegion());
        scope.add(credentials.getService());
        scope.add(serviceType);
        return TextUtils.join("/", scope);
    }

    /**
     * Derives the signing key by chaining HMAC-SHA256: first the secret key over the date, then
     * that result over the region, then the service, then "request". One last HMAC over the string
     * to sign, converted to hex, gives the signature.
     */
    private String getSignature(String stringToSign) {
        byte[] hashData = null;
        String HexString = null;

        try {
            hashData = AllUtils.hmacSHA256(sk.getBytes(StandardCharsets.UTF_8), metaData.getDate());
            hashData = AllUtils.hmacSHA256(hashData, credentials.getRegion());
            hashData = AllUtils.hmacSHA256(hashData, credentials.getService());
            hashData = AllUtils.hmacSHA256(hashData, "request");
        } catch (Exception e) {
            e.printStackTrace();
            hashData = null;
        }

        try {
            hashData = AllUtils.hmacSHA256(hashData, stringToSign);
            HexString = AllUtils.bytes2Hex(hashData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HexString;
    }

    /**
     * Keys are lowercase to match the names from getSingnHeaders. Each value must equal the header
     * loadWeb actually sends under the capitalised name.
     */
    private Map<String, String> getRequestHeaders(String xContentSHA256) {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", contentType);
        headers.put("host", "visual.volcengineapi.com");
        headers.put("x-content-sha256", xContentSHA256);
        headers.put("x-date", credentials.getDate());
        return headers;
    }

    /**
     * The list is already alphabetical; sorting keeps it in canonical order if names are added.
     * The result is "content-type;host;x-content-sha256;x-date".
     */
    private String getSingnHeaders() {
        List<String> signedHeaders = new ArrayList<>();
        signedHeaders.add("content-type");
        signedHeaders.add("host");
        signedHeaders.add("x-content-sha256");
        signedHeaders.add("x-date");
        Collections.sort(signedHeaders);
        return TextUtils.join(";", signedHeaders);
    }

    /**
     * Builds "HMAC-SHA256 Credential=<ak>/<scope>, SignedHeaders=<names>, Signature=<hex>" from
     * the canonical request, then the string to sign, then the signature. The intermediate strings
     * are logged at debug level.
     */
    private String getAuthorization() {
        String strCanonicalRequest = getCanonicalRequest();
        String strStringToSign = getStringToSign(strCanonicalRequest);
        String strSignature = getSignature(strStringToSign);
        String strSignedHeader = metaData.getSignedHeaders();
        String strCredentail = metaData.getCredentialScope();

        Log.d(TAG, "strCanonicalRequest : " + strCanonicalRequest);
        Log.d(TAG, "strStringToSign : " + strStringToSign);
        Log.d(TAG, "strSignature : " + strSignature);

        return metaData.getAlgorithm() + " Credential=" + ak + "/" + strCredentail + ", SignedHeaders=" + strSignedHeader + ", Signature=" + strSignature;
    }

    /**
     * Entry point. It stores every argument in fields, since later steps read them from there
     * instead of from parameters. Fields not used by the chosen type are still overwritten.
     */
    public void loadHS(int homeDisplayType, String base64Img, String base64Template, String cartoonType, int targetAge, String hairType, AllHSCallBack hsCallBack) {
        this.homeDisplayType = homeDisplayType;
        this.base64Img = base64Img;
        this.base64Template = base64Template;
        this.cartoonType = cartoonType;
        this.targetAge = targetAge;
        this.hairType = hairType;
        this.hsCallBack = hsCallBack;

        ak = AllMmkvUtil.getString("huoshan_ak");
        sk = AllMmkvUtil.getString("huoshan_sk");
        // Cached keys are used only when both are non-empty; otherwise both are fetched again
        // before the request continues.
        if (ak.isEmpty() || sk.isEmpty()) {
            getAccountInfro();
        } else {
            initData();
        }
    }
}
