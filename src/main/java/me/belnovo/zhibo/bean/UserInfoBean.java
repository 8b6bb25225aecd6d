package me.belnovo.zhibo.bean;

/**
 * 用户信息；vipDate 为 VIP 到期时间（毫秒），0 表示不是 VIP
 */
public class UserInfoBean {
    private long vipDate;

    public long getVipDate() {
        return vipDate;
    }
}
