/*
 * Stand-in for a ShareSDK sign-in platform (QQ, WeChat, Weibo). The sign-in services aren't
 * rebuilt: authorize() hands back, on the main thread, the account that ShareSDK.setAccount named
 * for this platform (a user id and a profile), or an error when none was named.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private boolean valid;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void removeAccount() {
        valid = false;
    }

    public void authorize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShareSDK.Account account = ShareSDK.account(name);
                if (listener == null) {
                    return;
                }
                if (account == null) {
                    listener.onError(Platform.this, ACTION_AUTHORIZING, new Throwable("no account for " + name));
                    return;
                }
                db.set(account.userId, account.profile);
                valid = true;
                listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>(account.profile));
            }
        });
    }
}
