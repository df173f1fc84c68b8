/*
 * A read-only holder: code and data have getters but no setters in this class.
 */
package com.ha.wb.bean;

/**
 * The QR service's reply to an image upload: code 200 carries the QR image's address in data,
 * 400 and 101 are the service's error codes.
 */
public class ScanBean {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
