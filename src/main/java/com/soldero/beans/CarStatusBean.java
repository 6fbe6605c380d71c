/*
 * Holds a list of cars with plate, driver, a numeric status with its display text, and planned
 * begin, end and return times and a destination.
 */
package com.soldero.beans;

import java.util.List;

public class CarStatusBean {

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

        private int id;
        private String plate_number;
        private String driver_name;
        /**
         * status is the numeric code and status_desc is its text. Nothing in this class keeps the
         * two in agreement.
         */
        private int status;
        private String status_desc;
        /**
         * Times are kept as the strings received; no parsing or time-zone handling happens here.
         */
        private String pre_begin_time;
        private String pre_end_time;
        private String back_time;
        private String dest_location;

        public int getId() {
            return id;
        }

        public String getPlateNumber() {
            return plate_number;
        }

        public String getDriverName() {
            return driver_name;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusDesc() {
            return status_desc;
        }

        public String getPreBeginTime() {
            return pre_begin_time;
        }

        public String getBackTime() {
            return back_time;
        }

        public String getDestLocation() {
            return dest_location;
        }
    }
}
