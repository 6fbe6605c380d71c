/*
 * Login result holding the user id, role, approve value and token.
 */
package com.soldero.beans;

import java.io.Serializable;

public class LoginBean implements Serializable {

    private int code;
    private String msg;
    private DataBean data;

    /**
     * A fixed serialVersionUID keeps serialized instances readable after field changes. The nested
     * DataBean declares none, so its id is computed from its fields and changes when they do.
     */
    private static final long serialVersionUID = 516113713131251291L;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int id;
        private String name;
        private String role;
        private int approve;
        private String token;

        public int getId() {
            return id;
        }

        public String getRole() {
            return role;
        }

        public int getApprove() {
            return approve;
        }

        public String getToken() {
            return token;
        }
    }
}
