/*
 * Stand-in for the Baidu OCR SDK's IDCardParams (com.baidu.ocr.sdk.model): the stand-in service reads
 * only the picture file; side, direction and quality are taken and not used.
 */
package com.baidu.ocr.sdk.model;

import java.io.File;

public class IDCardParams {
    private File imageFile;

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setIdCardSide(String idCardSide) {
    }

    public void setDetectDirection(boolean detectDirection) {
    }

    public void setImageQuality(int imageQuality) {
    }
}
