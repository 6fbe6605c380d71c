/*
 * Full detail of a single record: locations, times, people, car, mileage, status codes, sign
 * images and related ids. Some getters turn null into "", so their text never reads "null"; the
 * others pass null through.
 */
package com.soldero.beans;

import java.util.List;

public class UseCarDetailBean {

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

        /**
         * Many fields have no getter and only hold what the input carried; add a getter before
         * reading one elsewhere.
         */
        private int id;
        private String report_location;
        private String dest_location;
        private String back_time;
        private String apply_reason;
        private String phone;
        private String image;
        /**
         * all_signed is a String, not a boolean, so callers compare its text value.
         */
        private String all_signed;
        /**
         * carmilage is an int, while mileage and current_totalmilage are strings, so mileage
         * values differ in type depending on which field is read.
         */
        private int carmilage;
        private int driver;
        private String driver_name;
        private String car_user;
        private String car_user_count;
        private String pre_end_time;
        private String apply_reason_id;
        /**
         * status and sub_status are separate int codes that both default to 0 when absent, so a
         * missing key reads like code 0.
         */
        private int status;
        private int sub_status;
        private String driver_phone;
        private String apply_user_name;
        private String approve_user_name;
        private int scheduler;
        private String created_at;
        private String updated_at;
        private String number;
        private int car;
        private int partner_count;
        private int remaind_sms_notrun;
        private String mileage;
        private String current_totalmilage;
        private String begin_time;
        private int rate;
        private String out_source_company;
        private int project;
        private String project_name;
        private String start_date;
        private int apply_user_id;
        private String remark;
        private String release_time;
        private String sure_time;
        private String task_string;
        private String plate_number;
        private String partner_id;
        private String task_type;
        private String use_car_company;
        private String approve_user_id;
        private int company;
        private String task;
        /**
         * The cancel and reminder counters are ints and read 0 when their keys are absent.
         */
        private int cancle_schedule_status;
        private int cancle_task_status;
        private int remaind_tel_not_run;
        private int remaind_tel_notsure;
        private boolean isCheck;
        private String days;
        private String deleted_at;
        private String safety_warning;
        private int waybill;
        /**
         * sign_images stays null when the key is absent, so check it for null before iterating.
         */
        private List<String> sign_images;

        public int getStatus() {
            return status;
        }
        public String getTaskType() {
            return task_type;
        }
        public String getUseCarCompany() {
            // Null becomes "". For example, with no use_car_company key this returns "", and
            // concatenating it adds nothing instead of "null".
            return use_car_company == null ? "" : use_car_company;
        }
        public String getAllSigned() {
            return all_signed;
        }

        public String getApplyReason() {
            return apply_reason;
        }

        public int getApplyUserId() {
            return apply_user_id;
        }
        public String getApplyUserName() {
            return apply_user_name;
        }

        public String getApproveUserId() {
            return approve_user_id;
        }


        public String getApproveUserName() {
            return approve_user_name;
        }
        public String getBackTime() {
            return back_time;
        }


        public String getBeginTime() {
            // Same null-to-empty rule as getUseCarCompany. getDriverName, getDriverPhone,
            // getMileage, getPlateNumber and getStartDate follow it too.
            return begin_time == null ? "" : begin_time;
        }

        public String getCarUser() {
            return car_user;
        }
        public String getCarUserCount() {
            return car_user_count;
        }
        public String getDestLocation() {
            return dest_location;
        }
        public String getDriverName() {
            return driver_name == null ? "" : driver_name;
        }
        public String getDriverPhone() {
            return driver_phone == null ? "" : driver_phone;
        }


        public int getId() {
            return id;
        }
        public String getMileage() {
            return mileage == null ? "" : mileage;
        }


        public String getNumber() {
            return number;
        }
        public int getPartnerCount() {
            // partner_count is an int, while car_user_count is a string. Counts in this class
            // differ in type.
            return partner_count;
        }


        public String getPhone() {
            return phone;
        }
        public String getPlateNumber() {
            return plate_number == null ? "" : plate_number;
        }
        public String getPreEndTime() {
            return pre_end_time;
        }
        public String getProjectName() {
            return project_name;
        }

        public int getRate() {
            return rate;
        }
        public String getRemark() {
            return remark;
        }


        public String getReportLocation() {
            return report_location;
        }
        public List<String> getSignImages() {
            return sign_images;
        }
        public String getStartDate() {
            return start_date == null ? "" : start_date;
        }

    }
}
