package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * 点播栏目：标题与剧目
 */
public class VodCategoryDetail {
    private int id;
    private String title;
    private int pageSize;
    private List<DianboBean.list.programList> list;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<DianboBean.list.programList> getList() {
        return list;
    }
}
