/*
 * Progress timeline: each entry names an operation, who it went from and to, and a datetime
 * string, and the entries keep the order received.
 */
package com.soldero.beans;

import java.util.List;

public class ProgressBean {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String op;
        private String from_name;
        private String to_name;
        private String datetime;

        public String getOp() {
            return op;
        }

        public String getFromName() {
            return from_name;
        }

        public String getToName() {
            return to_name;
        }

        public String getDatetime() {
            return datetime;
        }
    }
}
