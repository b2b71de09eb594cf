/*
 * One row of the search_history table, with columns mapped through xUtils' @Table and @Column
 * annotations.
 */
package com.tellalia.txb.erge.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A searched keyword and when it was last searched (epoch millis).
 */
@Table(name = "search_history")
public class SearchHistory {
    /**
     * The column names are public constants, so queries can name the same columns that the
     * annotations below use.
     */
    public static final String KEYWORD = "keyword";
    public static final String DATE = "date";

    /**
     * This is the table's id column; no accessor in this class reads or sets it.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = KEYWORD)
    private String keyword;
    @Column(name = DATE)
    private long date;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
