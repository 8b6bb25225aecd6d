package me.belnovo.zhibo.bean;

/**
 * 点播数据已加载（null 表示加载失败）
 */
public class VodDataEvent {
    private DianboBean beanData;

    public VodDataEvent(DianboBean beanData) {
        this.beanData = beanData;
    }

    public DianboBean getBeanData() {
        return beanData;
    }
}
