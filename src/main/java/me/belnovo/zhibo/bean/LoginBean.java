package me.belnovo.zhibo.bean;

public class LoginBean {
    private String userId;
    private String name;
    private String thumb;
    private long createDate;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public long getCreateDate() {
        return createDate;
    }
}
