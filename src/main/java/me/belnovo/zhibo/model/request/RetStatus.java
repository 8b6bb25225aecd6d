package me.belnovo.zhibo.model.request;

/**
 * 请求结果的状态：数据从哪里来，或为什么失败
 */
public enum RetStatus {
    SUCCESS,
    SUCCESS_FROM_NET,
    SUCCESS_FROM_CACHE,
    SUCCESS_LOCAL,
    SUCCESS_PRELOAD_CACHE,
    FAILURE,
    NULL_OR_BLANK,
    WRONG_DATA_FROMAT,
    SERVER_NOT_REACHABLE,
    FAIL_LOCAL,
    FAILED_FROM_CACHE,
    NETWORK_UNAVAILABLE,
    INTERRUPTED
}
