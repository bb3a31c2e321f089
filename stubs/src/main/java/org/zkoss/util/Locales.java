// Stand-in for the UI library's Locales: the current locale is the JVM default.
package org.zkoss.util;

import java.util.Locale;

public class Locales {
    private Locales() {}

    public static Locale getCurrent() {
        return Locale.getDefault();
    }
}
