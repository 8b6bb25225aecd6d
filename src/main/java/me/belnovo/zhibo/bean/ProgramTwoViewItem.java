package me.belnovo.zhibo.bean;

/**
 * 列表中的一行：两个节目（或广告）
 */
public class ProgramTwoViewItem<T> {
    private ProgramViewItem<T>[] programViewItems;

    public ProgramViewItem<T>[] getProgramViewItems() {
        return programViewItems;
    }

    public void setProgramViewItems(ProgramViewItem<T>[] programViewItems) {
        this.programViewItems = programViewItems;
    }
}
