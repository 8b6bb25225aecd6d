// Stand-in for the Baidu Mob SSP SDK's error codes (see BaiduNative.java).
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
