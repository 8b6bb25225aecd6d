package me.belnovo.zhibo.bean;

/**
 * 用户名（code 1）等用户资料已修改
 */
public class UserNameEvent {
    private int code;

    public UserNameEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
