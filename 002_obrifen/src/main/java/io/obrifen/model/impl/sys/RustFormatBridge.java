/*
 * Forwards four formatting calls to static methods of a class looked up by name, through method
 * handles resolved once in the static initializer. Each public method invokes its handle and sends
 * any throwable through rethrow. If resolution fails, class initialization fails, and later uses
 * of the class throw NoClassDefFoundError.
 */
package io.obrifen.model.impl.sys;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Reflective bridge to obrifen-native's format runtime entry points.
 *
 * <p>obrifen-native is a <b>runtime</b> dependency. The native entry points are
 * resolved reflectively in the static initializer; if the runtime jar is absent,
 * class initialization fails with an {@link IllegalStateException}.
 */
public final class RustFormatBridge {

	private static final MethodHandle FORMAT_NUMBER_WITH_COLOR;
	private static final MethodHandle FORMAT_NUMBER;
	private static final MethodHandle FORMAT_TEXT;
	private static final MethodHandle BUILTIN_FORMAT;

	static {
		try {
			final Class<?> nativeClass = Class.forName("io.obrifen.native0.ObrifenNative");
			// A public lookup finds only public static members of a public class.
			final MethodHandles.Lookup lookup = MethodHandles.publicLookup();
			FORMAT_NUMBER_WITH_COLOR = lookup.findStatic(nativeClass, "formatNumberWithColor",
					MethodType.methodType(String.class, double.class, String.class));
			FORMAT_NUMBER = lookup.findStatic(nativeClass, "formatNumber",
					MethodType.methodType(String.class, double.class, String.class));
			FORMAT_TEXT = lookup.findStatic(nativeClass, "formatText",
					MethodType.methodType(String.class, String.class, String.class));
			BUILTIN_FORMAT = lookup.findStatic(nativeClass, "builtinFormat",
					MethodType.methodType(String.class, int.class));
		} catch (final Throwable t) {
			throw new IllegalStateException(
					"Rust format bridge (io.obrifen.native0.ObrifenNative) is not available on the classpath. "
							+ "obrifen-native must be a runtime dependency.",
					t);
		}
	}

	private RustFormatBridge() {
	}

	public static String formatNumberWithColor(final double value, final String format) {
		try {
			// invokeExact needs the call site to match (double, String)String exactly; dropping
			// the cast or changing an argument type throws WrongMethodTypeException.
			return (String) FORMAT_NUMBER_WITH_COLOR.invokeExact(value, format);
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	public static String formatNumber(final double value, final String format) {
		try {
			return (String) FORMAT_NUMBER.invokeExact(value, format);
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	public static String formatText(final String text, final String format) {
		try {
			return (String) FORMAT_TEXT.invokeExact(text, format);
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	public static String builtinFormat(final int id) {
		try {
			return (String) BUILTIN_FORMAT.invokeExact(id);
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Runtime exceptions come back unchanged and Errors are thrown directly, while checked
	 * exceptions are wrapped; returning lets callers write "throw rethrow(t)" so each method
	 * visibly ends.
	 */
	private static RuntimeException rethrow(final Throwable t) {
		if (t instanceof RuntimeException re) {
			return re;
		}
		if (t instanceof Error e) {
			throw e;
		}
		return new RuntimeException(t);
	}
}
