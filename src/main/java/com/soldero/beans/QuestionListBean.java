/*
 * Multiple-choice questions, each with a title and four options. answer_id is the only mutable
 * field and holds the chosen answer.
 */
package com.soldero.beans;

import java.util.List;

public class QuestionListBean {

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

        private String choice_title;
        private String choice_op1;
        private String choice_op2;
        private String choice_op3;
        private String choice_op4;
        private int id;
        /**
         * answer_id is a String set through setAnswerId, so a selection stays on the question
         * object. It starts as whatever the input held, or null.
         */
        private String answer_id;

        public String getChoiceTitle() {
            return choice_title;
        }

        public String getChoiceOp1() {
            return choice_op1;
        }

        public String getChoiceOp2() {
            return choice_op2;
        }

        public String getChoiceOp3() {
            return choice_op3;
        }

        public String getChoiceOp4() {
            return choice_op4;
        }

        public int getId() {
            return id;
        }

        public String getAnswerId() {
            return answer_id;
        }

        public void setAnswerId(String answer_id) {
            this.answer_id = answer_id;
        }
    }
}
