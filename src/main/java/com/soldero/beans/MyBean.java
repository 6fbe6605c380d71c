/*
 * Profile summary made of a name, a project and a credit value, all strings.
 */
package com.soldero.beans;

public class MyBean {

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

        private String name;
        private String project;
        private String credit;

        public String getName() {
            return name;
        }

        public String getProject() {
            return project;
        }

        public String getCredit() {
            return credit;
        }
    }
}
