/*
 * Holds the two paging counters of a list answer; both default to 0 when never set.
 */
package com.selterex.bean;

/**
 * Paging data of a list answer.
 */
public class PageBean {

    private int totalCount;
    /**
     * Read together with totalCount; nothing here checks that the two agree.
     */
    private int totalPage;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
