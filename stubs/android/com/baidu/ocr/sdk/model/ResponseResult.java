// Stands in for the Baidu OCR Android SDK's recognition result (com.baidu.ocr.sdk.model.ResponseResult): the reply's JSON.
package com.baidu.ocr.sdk.model;

public class ResponseResult {
    private final String jsonRes;

    public ResponseResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
