/*
 * Wrapper pairing a list of CouponBean items with the PageBean that describes their page; both
 * fields stay null unless set, so check them before use.
 */
package com.selterex.bean.forparse;

import com.selterex.bean.CouponBean;
import com.selterex.bean.PageBean;

import java.util.List;

public class CouponParseBean {

    private List<CouponBean> dataList;

    private PageBean page;

    public List<CouponBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<CouponBean> dataList) {
        this.dataList = dataList;
    }

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }
}
