package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * 点播分类的内容：各栏目
 */
public class VodCategoryBody {
    private List<VodCategoryDetail> list;

    public List<VodCategoryDetail> getList() {
        return list;
    }
}
