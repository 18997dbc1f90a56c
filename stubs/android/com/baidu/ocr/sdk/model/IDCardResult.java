// Stands in for the Baidu OCR Android SDK's idcard result (com.baidu.ocr.sdk.model.IDCardResult).
package com.baidu.ocr.sdk.model;

public class IDCardResult extends ResponseResult {
    public IDCardResult(String jsonRes) {
        super(jsonRes);
    }
}
