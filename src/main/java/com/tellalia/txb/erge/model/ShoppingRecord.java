/*
 * Holds a server answer's error code and message and a list of orders; each order has an id, a
 * time and its item names and prices, all read-only.
 */
package com.tellalia.txb.erge.model;

import java.util.List;

/**
 * The server's answer with the user's orders, each with the items bought.
 */
public class ShoppingRecord {
    private int err_code;
    private String err_msg;
    /**
     * Each entry is one order; the list is null when nothing fills it, so check before iterating.
     */
    private List<DataBean> data;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String order_id;
        /**
         * A long time value; this class does not fix its unit.
         */
        private long created_at;
        private List<ItemsBean> items;

        public String getOrder_id() {
            return order_id;
        }

        public long getCreated_at() {
            return created_at;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private String name;
            /**
             * The price stays a String, so it is shown as sent, with no rounding or number
             * parsing.
             */
            private String price;

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
