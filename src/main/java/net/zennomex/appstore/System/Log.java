/*
 * Debug logging helpers: the string and int overloads both pass through d(tag, message), with the
 * application's log tag as the tag.
 */
package net.zennomex.appstore.System;

import net.zennomex.appstore.Application;

public class Log {
    public Log() {
        super();
    }

    public static void d(String s) {
        Log.d(Application.getLOGTAG(), s);
    }

    public static void d(int s) {
        d(Integer.toString(s));
    }

    public static void d(String fn, String s) {
    }
}
