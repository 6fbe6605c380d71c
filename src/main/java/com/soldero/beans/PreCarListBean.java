/*
 * Holds pre-arranged car entries for a list. Each entry carries both a per-item and a per-group
 * selection flag.
 */
package com.soldero.beans;

import java.util.List;

public class PreCarListBean {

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

        private String partner_id;
        private String passenger;
        private int id;
        private String time;
        private String dest_location;
        private String report_location;
        private int status;
        private String month_day;
        private String days;
        private String title;
        /**
         * pre_begin_time is typed Object, so it takes whatever value type the mapper produces,
         * while pre_end_time is a String.
         */
        private Object pre_begin_time;
        private String pre_end_time;
        /**
         * sub_status is a second int state alongside status. Both default to 0 when absent.
         */
        private int sub_status;
        /**
         * count is a string such as "3", not an int.
         */
        private String count;
        /**
         * isCheck and isGroupCheck are independent. Setting one never changes the other, so a
         * caller that wants a group to stay consistent must update each item itself.
         */
        private boolean isCheck;
        private boolean isGroupCheck;

        public String getPartnerId() {
            return partner_id;
        }

        public String getPassenger() {
            return passenger;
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

        public String getTitle() {
            return title;
        }

        public int getSubStatus() {
            return sub_status;
        }

        public String getCount() {
            return count;
        }

        public boolean getCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public boolean getGroupCheck() {
            return isGroupCheck;
        }

        public void setGroupCheck(boolean groupCheck) {
            isGroupCheck = groupCheck;
        }
    }
}
