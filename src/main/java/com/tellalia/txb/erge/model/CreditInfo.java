package com.tellalia.txb.erge.model;

import java.util.List;

/**
 * The server's answer with the credit (diamond) records; _meta.totalCount is the credit total.
 */
public class CreditInfo {
    private int err_code;
    private String err_msg;
    private List<DataBean> data;
    private MetaBean _meta;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public MetaBean get_meta() {
        return _meta;
    }

    /** One credit record: what it was for, the credits and when (epoch seconds). */
    public static class DataBean {
        private String name;
        private int credit;
        private long created_at;

        public String getName() {
            return name;
        }

        public int getCredit() {
            return credit;
        }

        public long getCreated_at() {
            return created_at;
        }
    }

    public static class MetaBean {
        private int totalCount;

        public int getTotalCount() {
            return totalCount;
        }
    }
}
