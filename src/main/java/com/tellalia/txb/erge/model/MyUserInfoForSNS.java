package com.tellalia.txb.erge.model;

/**
 * The answer to an SNS login: need_bind_mobile 1 when the account still needs a mobile number.
 */
public class MyUserInfoForSNS {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int need_bind_mobile;

        public int getNeed_bind_mobile() {
            return need_bind_mobile;
        }
    }
}
