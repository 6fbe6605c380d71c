/*
 * Holds a list of path points, each a longitude/latitude pair kept as strings.
 */
package com.soldero.beans;

import java.util.List;

public class CarPathBean {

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

        /**
         * Field names are capitalized, so name-based mapping needs the keys "Longitude" and
         * "Latitude" exactly. The values stay strings and must be parsed before numeric use.
         */
        private String Longitude;
        private String Latitude;

        public String getLongitude() {
            return Longitude;
        }

        public String getLatitude() {
            return Latitude;
        }
    }
}
