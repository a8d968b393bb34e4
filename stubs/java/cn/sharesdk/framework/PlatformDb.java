/* Stand-in for ShareSDK's stored account of one platform (cn.sharesdk.framework). */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private String userId;
    private final Map<String, String> values = new HashMap<>();

    public String getUserId() {
        return userId;
    }

    public String get(String key) {
        return values.get(key);
    }

    void set(String userId, Map<String, String> profile) {
        this.userId = userId;
        values.clear();
        values.putAll(profile);
    }
}
