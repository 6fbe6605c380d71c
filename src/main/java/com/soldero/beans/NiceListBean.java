/*
 * Carries four lists returned together, each made of string pairs: mileage per driver, count per
 * driver, name/value pairs and name/credit pairs.
 */
package com.soldero.beans;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class NiceListBean {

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
        @SerializedName("mile-list")
        private List<MilelistBean> milelist;
        @SerializedName("drive-car-list")
        private List<DrivecarlistBean> drivecarlist;
        @SerializedName("good-list")
        private List<GoodlistBean> goodlist;
        @SerializedName("choice-qst-list")
        private List<ChoiceqstlistBean> choiceqstlist;

        public List<MilelistBean> getMilelist() {
            return milelist;
        }

        public List<DrivecarlistBean> getDrivecarlist() {
            return drivecarlist;
        }

        public List<GoodlistBean> getGoodlist() {
            return goodlist;
        }

        public List<ChoiceqstlistBean> getChoiceqstlist() {
            return choiceqstlist;
        }

        /**
         * total_mileage is a string, so sorting by it as text puts "10" before "9"; parse it
         * before any numeric comparison.
         */
        public static class MilelistBean {

            private String driver;
            private String total_mileage;

            public String getDriver() {
                return driver;
            }

            public String getTotalMileage() {
                return total_mileage;
            }
        }

        /**
         * count is a string as well, so the same parsing rule applies before ordering drivers by
         * it.
         */
        public static class DrivecarlistBean {

            private String driver;
            private String count;

            public String getDriver() {
                return driver;
            }

            public String getCount() {
                return count;
            }
        }

        public static class GoodlistBean {

            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * credit is kept as a string, as it is in MyBean and SigninBean.
         */
        public static class ChoiceqstlistBean {

            private String name;
            private String credit;

            public String getName() {
                return name;
            }

            public String getCredit() {
                return credit;
            }
        }
    }
}
