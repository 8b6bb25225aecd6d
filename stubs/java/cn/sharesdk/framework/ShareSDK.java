// Stand-in for MobTech's ShareSDK (QQ / WeChat sign-in), which is not served here and whose sign-in
// service can't be reached: it hands out platforms whose authorisation always reports an error.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        return QQ.NAME.equals(name) ? new QQ(context) : new Wechat(context);
    }
}
