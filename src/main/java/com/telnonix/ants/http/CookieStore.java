/*
 * Keeps the JSESSIONID cookie pair in memory and in private SharedPreferences, so the session
 * survives restarts. The constructor loads the stored pair, save extracts a new one from a cookie
 * header and writes it, and cookies returns the current pair.
 */
package com.telnonix.ants.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnonix.BurroDebug;

import org.nutz.lang.Strings;

/**
 * 将session code 存储到SharedPerf中
 * 
 * 
 */
public class CookieStore {

    private static final String COOKIE = "_cookie_";

    private static final String COOKIE_PREFS = "_burro_cookies_";

    private String cookies;

    public CookieStore(Context cxt) {
        SharedPreferences cookiePrefs = cxt.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        this.cookies = cookiePrefs.getString(COOKIE, null);
        if (BurroDebug.dataEable()) {
            // session id is not written to the log
            BurroDebug.dataf("[Init-cookie]:%s", this.cookies == null ? null : "***");
        }
    }

    public void save(Context cxt, String cookie) {
        if (Strings.isBlank(cookie))
            return;
        // For "JSESSIONID=abc; Path=/" the pairs are "JSESSIONID=abc" and " Path=/", and the
        // stored value is the trimmed first pair, name and value together.
        String[] pairs = cookie.split(";");
        String sessionCookie = null;
        for (String pair : pairs) {
            if (pair.contains("=")) {
                String name = pair.split("=")[0].trim();
                // The name is compared ignoring case and the spaces around it, and the first match
                // wins.
                if (name.equalsIgnoreCase("JSESSIONID")) {
                    sessionCookie = pair.trim();
                    break;
                }
            }
        }
        // If no pair names the session, the in-memory and stored cookie are left unchanged.
        if (sessionCookie != null) {
            this.cookies = sessionCookie;
            if (BurroDebug.dataEable()) {
                BurroDebug.dataf("[save-cookie]:%s", "***");
            }
            SharedPreferences cookiePrefs = cxt.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor cookieEditor = cookiePrefs.edit();
            cookieEditor.putString(COOKIE, sessionCookie);
            // commit writes synchronously on the calling thread; its result is ignored.
            cookieEditor.commit();
        }
    }

    public String cookies() {
        return cookies;
    }

}
