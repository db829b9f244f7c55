/*
 * Wrapper whose one field receives a ClassifyBean list; it carries no PageBean, so the list comes
 * without paging data.
 */
package com.selterex.bean.forparse;

import com.selterex.bean.ClassifyBean;

import java.util.List;

public class ClassifyParseBean {

    private List<ClassifyBean> dataList;

    public List<ClassifyBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<ClassifyBean> dataList) {
        this.dataList = dataList;
    }
}
