/*
 * Holds a list of refusal reason names, each with a selection flag.
 */
package com.soldero.beans;

import java.util.List;

public class RefuseReasonBean {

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
        /**
         * isSelect starts false and changes only through setSelect, so the selection lives on the
         * item. Whether one or many reasons may be chosen is up to the caller.
         */
        private boolean isSelect;
        private String name;

        public String getName() {
            return name;
        }

        public boolean getSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }
}
