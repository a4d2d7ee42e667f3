package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for the ShareSDK sign-in service, which is not served: it hands out the WeChat and QQ
 * platforms, whose sign-ins are kept on this install.
 */
public class ShareSDK {

    static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Null for a name that is neither WeChat nor QQ, as for a platform that is not configured.
     */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name) || QQ.NAME.equals(name)) {
            return new Platform(sContext, name);
        }
        return null;
    }
}
