package me.belnovo.zhibo.bean;

public class ProgramDescBean {
    private String desc;

    public String getDesc() {
        return desc;
    }
}
