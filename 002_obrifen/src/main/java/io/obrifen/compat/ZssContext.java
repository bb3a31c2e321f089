package io.obrifen.compat;

import java.util.Locale;

import io.obrifen.model.sys.AbstractContext;

/** Settings of the calling site: the locale, and the limits of iterative calculation. */
public class ZssContext extends AbstractContext {
    private static final long serialVersionUID = 1L;

    // The spreadsheet defaults for iterative calculation.
    private static final int DEFAULT_MAX_COUNT = 100;
    private static final double DEFAULT_MAX_CHANGE = 0.001;

    private ZssContext(Locale locale) {
        super(locale);
    }

    /** A context with the JVM default locale and the default limits; never null. */
    public static ZssContext getCurrent() {
        return new ZssContext(Locale.getDefault());
    }

    public int getMaxCount() {
        return DEFAULT_MAX_COUNT;
    }

    public double getMaxChange() {
        return DEFAULT_MAX_CHANGE;
    }
}
