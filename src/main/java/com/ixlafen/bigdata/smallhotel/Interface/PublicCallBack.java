/*
 * Result callback for HTTP requests: onSuccess gets a code and typed data, onFail a code and a
 * message.
 */
package com.ixlafen.bigdata.smallhotel.Interface;

/**
 * Http请求结果回调类
 */
public interface PublicCallBack<T> {
    void onSuccess(int code, T data);
    void onFail(int code, String msg);
}
