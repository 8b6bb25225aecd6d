package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * VIP 套餐价格
 */
public class VipPackageBean {
    private List<list> list;

    public List<list> getList() {
        return list;
    }

    public static class list {
        private List<li> li;

        public List<li> getLi() {
            return li;
        }

        public static class li {
            private int id;
            private String name;
            private String desc;
            private String price;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }
    }
}
