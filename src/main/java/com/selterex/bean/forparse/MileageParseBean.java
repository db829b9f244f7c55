/*
 * Wrapper for a page of MileageBean entries with its PageBean, plus a separate totalMileage
 * string.
 */
package com.selterex.bean.forparse;

import com.selterex.bean.MileageBean;
import com.selterex.bean.PageBean;

import java.util.List;

public class MileageParseBean {

    private List<MileageBean> dataList;
    /**
     * totalMileage is its own String field, not a sum computed here from dataList, so nothing
     * keeps it in step with the listed entries.
     */
    private String totalMileage;
    private PageBean page;

    public List<MileageBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<MileageBean> dataList) {
        this.dataList = dataList;
    }

    public String getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(String totalMileage) {
        this.totalMileage = totalMileage;
    }

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }
}
