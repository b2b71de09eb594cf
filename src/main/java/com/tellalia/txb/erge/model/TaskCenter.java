/*
 * Holds a server answer's code, message and data, and data holds two credit totals and the task
 * list. Of a task's fields, only name, credit and status have setters, so code can update a task
 * in place without building a new answer.
 */
package com.tellalia.txb.erge.model;

import java.util.List;

/**
 * The server's answer with the user's tasks and credit totals.
 */
public class TaskCenter {
    private int err_code;
    private String err_msg;
    private DataBean data;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The two totals are separate fields, and nothing here links them, so week_credit is not
         * checked against total_credit.
         */
        private int total_credit;
        private int week_credit;
        private List<TaskBean> task;

        public int getTotal_credit() {
            return total_credit;
        }

        public int getWeek_credit() {
            return week_credit;
        }

        public List<TaskBean> getTask() {
            return task;
        }

        /**
         * A task; status 0 to do, 1 to claim, 2 done, 3 needs login. type names what it asks
         * for (video, audio or game).
         */
        public static class TaskBean {
            private String name;
            /**
             * type has no setter, unlike name, credit and status, so it keeps the value it was
             * filled with.
             */
            private String type;
            private int credit;
            /**
             * An int code that uses the values listed above; nothing here rejects other values,
             * and an unfilled status reads 0, the first of them.
             */
            private int status;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getType() {
                return type;
            }

            public int getCredit() {
                return credit;
            }

            public void setCredit(int credit) {
                this.credit = credit;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
