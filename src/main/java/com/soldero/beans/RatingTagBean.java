/*
 * Holds four rating tags keyed "1" to "4".
 */
package com.soldero.beans;

import com.google.gson.annotations.SerializedName;

public class RatingTagBean {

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

        @SerializedName("1")
        private String tag1;
        @SerializedName("2")
        private String tag2;
        @SerializedName("3")
        private String tag3;
        @SerializedName("4")
        private String tag4;

        public String getTag1() {
            return tag1;
        }

        public String getTag2() {
            return tag2;
        }

        public String getTag3() {
            return tag3;
        }

        public String getTag4() {
            return tag4;
        }
    }
}
