/*
 * Holds a count for each state: waiting approval, approved, car dispatched, in progress,
 * completed, cancelled, rejected and unconfirmed.
 */
package com.soldero.beans;

public class MsgAdminBean {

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
         * Each counter is an int that reads 0 when its key is absent, so a missing key and a real
         * zero look the same.
         */
        private int wait_approve;
        private int approve;
        private int dispatch_car;
        private int tasking;
        private int completed;
        private int cancel;
        private int reject;
        private int unconfirmed;

        public int getWaitApprove() {
            return wait_approve;
        }

        public int getApprove() {
            return approve;
        }

        public int getDispatchCar() {
            return dispatch_car;
        }

        public int getTasking() {
            return tasking;
        }

        public int getCompleted() {
            return completed;
        }

        public int getCancel() {
            return cancel;
        }

        public int getReject() {
            return reject;
        }

        public int getUnconfirmed() {
            return unconfirmed;
        }
    }
}
