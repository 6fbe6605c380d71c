/*
 * Holds a list of users as id/name pairs inside the code/msg envelope.
 */
package com.soldero.beans;

import java.util.List;

public class NextLevelUsersBean {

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
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
