/*
 * Read-only holder: the four fields are private, with getters but no setters or constructor, so
 * other code can only read them. Until something sets them they are 0 and null, which means
 * getBindResult returns 0, the failure value.
 */
package com.daltedex.smartdialer.retrofit.model.withdraw;

/**
 * The server's answer to an Alipay authorisation: bindResult 0 is a failure with errorMsg, else
 * the bound account's nickname and avatar.
 */
public class BindModel {
    private int bindResult;
    private String errorMsg;
    private String nickName;
    private String avatar;

    public int getBindResult() {
        return bindResult;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public String toString() {
        return "BindModel{bindResult=" + bindResult + ", errorMsg=" + errorMsg + ", nickName=" + nickName + ", avatar=" + avatar + "}";
    }
}
