/*
 * Wrapper carrying a MealOrderBean list and its PageBean; the getters return the stored references
 * directly, so changes made to the returned list show up in this object.
 */
package com.selterex.bean.forparse;

import com.selterex.bean.MealOrderBean;
import com.selterex.bean.PageBean;

import java.util.List;

public class OrderParseBean {

    private List<MealOrderBean> dataList;

    private PageBean page;

    public List<MealOrderBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<MealOrderBean> dataList) {
        this.dataList = dataList;
    }

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }
}
