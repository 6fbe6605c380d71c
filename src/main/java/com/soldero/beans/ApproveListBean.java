/*
 * Holds a list of entries awaiting approval, each with a checked flag that is kept on the entry
 * for selection.
 */
package com.soldero.beans;

import java.util.List;

public class ApproveListBean {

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
        private String dest_location;
        private String report_location;
        private int status;
        private String month_day;
        private String days;
        private String car_user_count;
        /**
         * Selection state is held on the item. It starts false and changes only through setCheck
         * or an input key named isCheck.
         */
        private boolean isCheck;

        public String getCarUser() {
            return car_user;
        }

        public int getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getDestLocation() {
            return dest_location;
        }

        public String getReportLocation() {
            return report_location;
        }

        public int getStatus() {
            return status;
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

        /**
         * The accessors are named getCheck/setCheck rather than isCheck, so bean-property tools
         * see a property called "check".
         */
        public boolean getCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
