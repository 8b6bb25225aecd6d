package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * 点播首页的分类菜单
 */
public class VodCategory {
    private List<list> list;

    public List<list> getList() {
        return list;
    }

    public static class list {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
