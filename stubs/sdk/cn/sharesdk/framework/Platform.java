package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for a ShareSDK platform (WeChat or QQ). authorize() signs in at once with an openid
 * that stays the same for this platform on this install; the sign-in stays valid until
 * removeAccount.
 */
public class Platform {

    private final String name;
    private final SharedPreferences prefs;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.name = name;
        this.prefs = context.getSharedPreferences("sharesdk_stand_in", Context.MODE_PRIVATE);
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return prefs.getBoolean(name + ".valid", false);
    }

    public PlatformDb getDb() {
        String userId = prefs.getString(name + ".id", null);
        return new PlatformDb(userId, userId == null ? null : name + "用户" + userId.substring(0, 4),
                "", prefs.getString(name + ".token", null), "");
    }

    /**
     * Reports action 1 (authorized) to the listener on the main thread, as the real sign-in does
     * once the user has agreed.
     */
    public void authorize() {
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(name + ".id")) {
            editor.putString(name + ".id", UUID.randomUUID().toString().replace("-", ""));
        }
        editor.putString(name + ".token", UUID.randomUUID().toString()).putBoolean(name + ".valid", true).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, 1, new HashMap<String, Object>());
                }
            }
        });
    }

    public void removeAccount(boolean removeCookie) {
        prefs.edit().putBoolean(name + ".valid", false).remove(name + ".token").apply();
    }
}
