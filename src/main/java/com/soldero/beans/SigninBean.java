/*
 * Sign-in result that carries the credit value as a string.
 */
package com.soldero.beans;

public class SigninBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String credit;

        public String getCredit() {
            return credit;
        }
    }
}
