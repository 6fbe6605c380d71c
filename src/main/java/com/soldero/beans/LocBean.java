/*
 * Holds a single location whose latitude and longitude are strings under lowercase keys, unlike
 * the capitalized keys in CarPathBean.
 */
package com.soldero.beans;

public class LocBean {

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

        private String latitude;
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
