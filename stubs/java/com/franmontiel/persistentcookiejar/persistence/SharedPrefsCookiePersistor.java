// Stand-in written for this project (see PersistentCookieJar): persistent cookies kept in
// SharedPreferences as their Set-Cookie text, so they outlive the client and the process.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : preferences.getAll().values()) {
            String text = (String) value;
            // The domain and path the cookie was set for are in its text; parse needs a URL on them.
            String[] key = text.substring(0, text.indexOf('\n')).split("\\|", -1);
            Cookie cookie = Cookie.parse(HttpUrl.get("https://" + key[1] + key[2]), text.substring(text.indexOf('\n') + 1));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                editor.putString(SetCookieCache.key(cookie), SetCookieCache.key(cookie) + "\n" + cookie);
            }
        }
        editor.apply();
    }

    public void remove(Cookie cookie) {
        preferences.edit().remove(SetCookieCache.key(cookie)).apply();
    }
}
