/*
 * Carries one read-only value, path, which is null when the response has none.
 */
package com.ixlafen.bigdata.smallhotel.bean;

/**
 * 上传图片的应答，Gson 按整个应答体映射
 */
public class ImgResult {
    private String path;

    public String getPath() {
        return path;
    }
}
