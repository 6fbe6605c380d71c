/*
 * A response holding one driver string plus a list of driver id/name pairs.
 */
package com.soldero.beans;

import java.io.Serializable;
import java.util.List;

public class CarBindDriverBean {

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
        public String getDriver() {
            return driver;
        }

        private String driver;
        private List<DriversBean> drivers;

        public List<DriversBean> getDrivers() {
            return drivers;
        }

        /**
         * Implements Serializable so an instance can be put in an Intent extra or Bundle. A static
         * nested class serializes without its enclosing classes.
         */
        public static class DriversBean implements Serializable {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
