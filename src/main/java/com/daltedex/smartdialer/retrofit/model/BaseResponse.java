/*
 * Gson fills it; NetHandler's result checks resultCode and result, never errorMsg.
 */
package com.daltedex.smartdialer.retrofit.model;

/**
 * An answer of the app's API: resultCode 2000 is success, result the data.
 */
public class BaseResponse<T> {
    public int resultCode;
    public T result;
    public String errorMsg;
}
