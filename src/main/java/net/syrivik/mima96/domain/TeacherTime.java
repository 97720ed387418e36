/*
 * Wraps a response carrying a status code, a message and a data block of time slots. The data
 * block holds an accept-order flag and two lists, one named for hours and one for weeks, whose
 * entries share the WeekListBean shape of time, availability text, category id and type. Classes
 * only store what they are given; unknown keys are skipped at the top level only.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TeacherTime implements Serializable {

    private int code;
    private DataBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataBean implements Serializable {

        /**
         * isIsAcceptorder and setIsAcceptorder both resolve to the bean property isAcceptorder, so
         * that is the JSON key; as a primitive it reads false when missing.
         */
        private boolean isAcceptorder;
        /**
         * Reuses WeekListBean for the hour entries, so both lists share one entry shape; the
         * underscore names carry through to the properties hour_list and week_list.
         */
        private List<WeekListBean> hour_list;
        private List<WeekListBean> week_list;

        public List<WeekListBean> getHour_list() {
            return hour_list;
        }

        public List<WeekListBean> getWeek_list() {
            return week_list;
        }

        public boolean isIsAcceptorder() {
            return isAcceptorder;
        }

        public void setHour_list(List<WeekListBean> hour_list) {
            this.hour_list = hour_list;
        }

        public void setIsAcceptorder(boolean isAcceptorder) {
            this.isAcceptorder = isAcceptorder;
        }

        public void setWeek_list(List<WeekListBean> week_list) {
            this.week_list = week_list;
        }

        public static class WeekListBean implements Serializable {

            /**
             * Kept as text rather than a boolean, so callers compare strings; type is an int that
             * reads 0 when absent.
             */
            private String available;
            private String category_id;
            private String time;
            private int type;

            public String getAvailable() {
                return available;
            }

            public String getCategory_id() {
                return category_id;
            }

            public String getTime() {
                return time;
            }

            public int getType() {
                return type;
            }

            public void setAvailable(String available) {
                this.available = available;
            }

            public void setCategory_id(String category_id) {
                this.category_id = category_id;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
