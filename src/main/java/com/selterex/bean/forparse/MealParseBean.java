/*
 * Result wrapper holding a MealGoodsBean list together with its PageBean paging data; neither
 * field is filled or checked here, so a missing part reads as null.
 */
package com.selterex.bean.forparse;

import com.selterex.bean.MealGoodsBean;
import com.selterex.bean.PageBean;

import java.util.List;

public class MealParseBean {

    private List<MealGoodsBean> dataList;

    private PageBean page;

    public List<MealGoodsBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<MealGoodsBean> dataList) {
        this.dataList = dataList;
    }

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }
}
