/*
 * Wrapper for a page of ScoreBean entries, its PageBean, and a surplusIntegral count.
 */
package com.selterex.bean.forparse;

import com.selterex.bean.PageBean;
import com.selterex.bean.ScoreBean;

import java.util.List;

public class ScoreParseBean {

    private List<ScoreBean> dataList;
    private PageBean page;
    /**
     * surplusIntegral is a primitive int, so when never set it reads 0 and cannot be told apart
     * from a zero that was set.
     */
    private int surplusIntegral ;

    public List<ScoreBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<ScoreBean> dataList) {
        this.dataList = dataList;
    }

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public int getSurplusIntegral() {
        return surplusIntegral;
    }

    public void setSurplusIntegral(int surplusIntegral) {
        this.surplusIntegral = surplusIntegral;
    }
}
