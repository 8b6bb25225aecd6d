package me.belnovo.zhibo.bean.event;

/**
 * 选集排序方式已切换（0 正序，1 倒序）
 */
public class EpResort {
    public final int type;

    public EpResort(int type) {
        this.type = type;
    }
}
