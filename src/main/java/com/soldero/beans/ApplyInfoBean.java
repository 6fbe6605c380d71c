/*
 * Carries the data behind an apply form: the applicant's name and phone, numbered reason texts,
 * and lists of approvers, task types and projects, all wrapped with a code and a message.
 */
package com.soldero.beans;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Has no setters or constructor, so fields are only filled reflectively, e.g. by Gson; each getter
 * returns null or 0 for any key absent from the input.
 */
public class ApplyInfoBean {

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
        private String phone;
        private ReasonsBean reasons;
        /**
         * The getter name drops the underscore (getApproverUser), but the field keeps the
         * snake_case key name that name-based mapping matches.
         */
        private List<ApproverUserBean> approver_user;
        private List<TasktypeBean> tasktype;
        private List<ProjectsBean> projects;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public ReasonsBean getReasons() {
            return reasons;
        }

        public List<ApproverUserBean> getApproverUser() {
            return approver_user;
        }

        public List<TasktypeBean> getTasktype() {
            return tasktype;
        }

        public List<ProjectsBean> getProjects() {
            return projects;
        }

        public static class ReasonsBean {

            @SerializedName("1")
            private String reason1;
            @SerializedName("2")
            private String reason2;
            @SerializedName("3")
            private String reason3;

            public String getReason1() {
                return reason1;
            }

            public String getReason2() {
                return reason2;
            }

            public String getReason3() {
                return reason3;
            }
        }

        public static class ApproverUserBean {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class TasktypeBean {

            /**
             * Only id and name have getters; the remaining fields hold what the input carried and
             * are not read through this class.
             */
            private int id;
            private String name;
            private int car_purpose;
            private String created_at;
            private String updated_at;
            private Object deleted_at;
            private String remark;
            private String number;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class ProjectsBean {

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
