// Stand-in written for this project (see PersistentCookieJar): the cookies in memory, one per
// name, domain and path.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    public Collection<Cookie> all() {
        return cookies.values();
    }

    /**
     * Drops the cookies whose time has passed and returns them.
     */
    public List<Cookie> removeExpired() {
        List<Cookie> expired = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                expired.add(cookie);
            }
        }
        for (Cookie cookie : expired) {
            cookies.remove(key(cookie));
        }
        return expired;
    }
}
