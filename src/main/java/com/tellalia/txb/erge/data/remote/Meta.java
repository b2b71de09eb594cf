package com.tellalia.txb.erge.data.remote;

/**
 * The paging block (_meta) of a list answer.
 */
public class Meta {
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
