/*
 * Stand-in for ShareSDK's entry point (sign-in through QQ, WeChat and Weibo). The sign-in services
 * aren't rebuilt: setAccount names the account that a platform's authorize() hands back.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    static class Account {
        final String userId;
        final Map<String, String> profile;

        Account(String userId, Map<String, String> profile) {
            this.userId = userId;
            this.profile = profile;
        }
    }

    private static final Map<String, Platform> platforms = new HashMap<>();
    private static final Map<String, Account> accounts = new HashMap<>();

    public static void initSDK(Context context) {
    }

    public static void stopSDK() {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** The account that signing in with this platform gives (profile keys as the platform's). */
    public static synchronized void setAccount(String platform, String userId, Map<String, String> profile) {
        accounts.put(platform, new Account(userId, new HashMap<>(profile)));
        getPlatform(platform).removeAccount();
    }

    static synchronized Account account(String platform) {
        return accounts.get(platform);
    }
}
