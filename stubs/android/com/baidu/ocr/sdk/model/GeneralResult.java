// Stands in for the Baidu OCR Android SDK's general_basic result (com.baidu.ocr.sdk.model.GeneralResult).
package com.baidu.ocr.sdk.model;

public class GeneralResult extends ResponseResult {
    public GeneralResult(String jsonRes) {
        super(jsonRes);
    }
}
