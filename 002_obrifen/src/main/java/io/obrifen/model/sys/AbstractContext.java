package io.obrifen.model.sys;

import java.io.Serializable;
import java.util.Locale;

/**
 * Abstract context used to keep the site dependent information for internal use only.
 */
public abstract class AbstractContext implements Serializable {
	private static final long serialVersionUID = 7828811328234932619L;

	Locale _locale;

	public AbstractContext() {
		_locale = Locale.getDefault();
	}

	/**
	 * The locale is stored as given, null included; only the no-arg constructor falls back to the
	 * JVM default.
	 */
	public AbstractContext(Locale locale) {
		_locale = locale;
	}

	public Locale getLocale() {
		return _locale;
	}
	public void setLocale(Locale locale) {
		_locale = locale;
	}
}
