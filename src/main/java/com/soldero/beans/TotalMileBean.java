/*
 * Holds the total mileage as a string under the key milage.
 */
package com.soldero.beans;

public class TotalMileBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String milage;

        public String getMilage() {
            return milage;
        }
    }
}
