/*
 * Version info made of a name, a download link and a version code, all strings. setVersionCode
 * lets the code be overwritten after reading.
 */
package com.soldero.beans;

public class UpdateBean {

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

        private String version;
        private String download;
        /**
         * version_code is a string, so comparing it with an int version code needs parsing first.
         * As text, "10" sorts before "9".
         */
        private String version_code;

        public String getVersion() {
            return version;
        }

        public String getDownload() {
            return download;
        }

        public String getVersionCode() {
            return version_code;
        }

        public void setVersionCode(String version_code) {
            this.version_code = version_code;
        }
    }
}
