// Stand-in for the UI library's Locales: only the current thread's locale, else the JVM default.
package org.zkoss.util;

import java.util.Locale;

public class Locales {
    private static final ThreadLocal<Locale> CURRENT = new ThreadLocal<>();

    private Locales() {}

    /** The locale set for the current thread, else {@link Locale#getDefault()}. */
    public static Locale getCurrent() {
        Locale l = CURRENT.get();
        return l != null ? l : Locale.getDefault();
    }
}
