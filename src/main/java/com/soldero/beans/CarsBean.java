/*
 * Holds a list of cars, each with an id, a plate number and a status.
 */
package com.soldero.beans;

import java.io.Serializable;
import java.util.List;

public class CarsBean {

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

    /**
     * Serializable so an entry can be put in an Intent extra or Bundle. With no explicit
     * serialVersionUID, the JVM computes one from the class shape, and that value changes if the
     * fields change.
     */
    public static class DataBean implements Serializable {

        private int id;
        private String plate_number;
        private int status;

        public int getId() {
            return id;
        }

        public String getPlateNumber() {
            return plate_number;
        }

        public int getStatus() {
            return status;
        }
    }
}
