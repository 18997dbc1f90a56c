// Stands in for the Baidu OCR Android SDK's general OCR parameters (com.baidu.ocr.sdk.model.GeneralBasicParams).
package com.baidu.ocr.sdk.model;

public class GeneralBasicParams extends OcrRequestParams {
    public void setDetectDirection(boolean detectDirection) {
        putParam("detect_direction", String.valueOf(detectDirection));
    }
}
