// Stands in for the Baidu OCR Android SDK's ID-card parameters (com.baidu.ocr.sdk.model.IDCardParams).
package com.baidu.ocr.sdk.model;

public class IDCardParams extends OcrRequestParams {
    public static final String ID_CARD_SIDE_FRONT = "front";
    public static final String ID_CARD_SIDE_BACK = "back";

    public void setIdCardSide(String idCardSide) {
        putParam("id_card_side", idCardSide);
    }

    public void setDetectDirection(boolean detectDirection) {
        putParam("detect_direction", String.valueOf(detectDirection));
    }
}
