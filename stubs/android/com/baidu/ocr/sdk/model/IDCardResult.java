/*
 * Stand-in for the Baidu OCR SDK's IDCardResult (com.baidu.ocr.sdk.model).
 */
package com.baidu.ocr.sdk.model;

/**
 * Holds only a name and number; the SDK's result has more fields.
 */
public class IDCardResult {
    private final Word name;
    private final Word idNumber;

    public IDCardResult(String name, String idNumber) {
        this.name = new Word(name);
        this.idNumber = new Word(idNumber);
    }

    public Word getName() {
        return name;
    }

    public Word getIdNumber() {
        return idNumber;
    }
}
