/*
 * Holds one search keyword as a mutable string, which is null until setKeyword is called.
 */
package com.t0750.dd.db;

/**
 * One search keyword.
 */
public class SearchModel {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
