package me.belnovo.zhibo.bean;

public class LogPostIdBean {
    private String posid;

    public String getPosid() {
        return posid;
    }
}
