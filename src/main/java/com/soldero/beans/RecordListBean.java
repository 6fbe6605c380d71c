/*
 * Holds records, each with an id, a numeric status and its text, destination and report locations,
 * a driver phone and time strings.
 */
package com.soldero.beans;

import java.util.List;

public class RecordListBean {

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
        private int status;
        private String status_desc;
        private String dest_location;
        private String report_location;
        /**
         * driver_phone is returned as stored and can be null, unlike UseCarDetailBean, whose
         * getter turns null into "".
         */
        private String driver_phone;
        private String pre_begin_time;
        private String begin_time;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusDesc() {
            return status_desc;
        }

        public String getDestLocation() {
            return dest_location;
        }

        public String getReportLocation() {
            return report_location;
        }

        public String getDriverPhone() {
            return driver_phone;
        }

        public String getPreBeginTime() {
            return pre_begin_time;
        }
    }
}
