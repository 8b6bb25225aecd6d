package me.belnovo.zhibo.bean.event;

/**
 * 开通了 VIP
 */
public class VipEvent {
}
