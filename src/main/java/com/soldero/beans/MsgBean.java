/*
 * Holds message list entries with the same shape as ApproveListBean entries plus status text, but
 * without a selection flag.
 */
package com.soldero.beans;

import java.util.List;

public class MsgBean {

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

        private String car_user;
        private int id;
        private String time;
        private String status_desc;
        private String dest_location;
        private String report_location;
        private String month_day;
        /**
         * days and car_user_count are strings, so numeric use needs parsing first; status and
         * status_desc arrive separately and are not checked against each other.
         */
        private String days;
        private String car_user_count;
        private int status;

        public String getCarUser() {
            return car_user;
        }

        public int getId() {
            return id;
        }

        public String getTime() {
            return time;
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

        public String getMonthDay() {
            return month_day;
        }

        public String getDays() {
            return days;
        }

        public String getCarUserCount() {
            return car_user_count;
        }

        public int getStatus() {
            return status;
        }
    }
}
