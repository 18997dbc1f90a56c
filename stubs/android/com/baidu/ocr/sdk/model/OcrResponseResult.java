// Stands in for the Baidu OCR Android SDK's doc_analysis result (com.baidu.ocr.sdk.model.OcrResponseResult).
package com.baidu.ocr.sdk.model;

public class OcrResponseResult extends ResponseResult {
    public OcrResponseResult(String jsonRes) {
        super(jsonRes);
    }
}
