/*
 * Bare code and message result for calls that return no payload.
 */
package com.soldero.beans;

public class NormalBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
