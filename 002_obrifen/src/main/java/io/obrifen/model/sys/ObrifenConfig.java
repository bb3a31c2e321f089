package io.obrifen.model.sys;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration resolver for obrifen.
 * Resolves configuration keys from multiple sources in priority order:
 * programmatic overrides, system properties, then {@code obrifen.properties} from classpath.
 * <p>
 * If a ZK ConfigProvider is available on the classpath, it is auto-loaded
 * and consulted last.
 *
 */
public class ObrifenConfig {
	private static final Logger _logger = LoggerFactory.getLogger(ObrifenConfig.class);

	/**
	 * Volatile, so a provider set through setExternalProvider is visible to reading threads
	 * without locking.
	 */
	private static volatile ConfigProvider _externalProvider;
	/**
	 * ConcurrentHashMap rejects nulls, so setProperty turns a null value into a remove, and a null
	 * key throws in getProperty.
	 */
	private static final Map<String, String> _overrides = new ConcurrentHashMap<>();
	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static final Properties _fileProps = new Properties();

	static {
		// Load obrifen.properties from classpath root
		try (InputStream is = ObrifenConfig.class.getClassLoader()
				.getResourceAsStream("obrifen.properties")) {
			// A missing file is not an error; lookups then fall through to the external provider.
			if (is != null) {
				_fileProps.load(is);
				_logger.debug("Loaded obrifen.properties from classpath");
			}
		} catch (IOException e) {
			_logger.warn("Failed to load obrifen.properties", e);
		}

		// Auto-load ZK ConfigProvider if it is on the classpath
		try {
			Class<?> clz = Class.forName("io.obrifen.model.sys.ZkConfigProvider");
			// Needs a public no-arg constructor. Any failure, including a missing class or a
			// failed cast, leaves the provider null.
			_externalProvider = (ConfigProvider) clz.getDeclaredConstructor().newInstance();
			_logger.debug("ZK ConfigProvider loaded");
		} catch (Exception e) {
			_logger.debug("Running in headless mode (no ZK ConfigProvider)");
		}
	}

	/**
	 * Resolves a property value by key. Resolution order:
	 * <ol>
	 *   <li>Programmatic overrides ({@link #setProperty(String, String)})</li>
	 *   <li>System properties ({@link System#getProperty(String)})</li>
	 *   <li>{@code obrifen.properties} from classpath</li>
	 *   <li>External ConfigProvider (if set)</li>
	 * </ol>
	 * @see #getProperty(String, String)
	 */
	public static String getProperty(String key) {
		String val = _overrides.get(key);
		if (val != null) return val;

		val = System.getProperty(key);
		if (val != null) return val;

		val = _fileProps.getProperty(key);
		if (val != null) return val;

		if (_externalProvider != null) {
			val = _externalProvider.getProperty(key);
			if (val != null) return val;
		}

		return null;
	}

	/**
	 * Resolves a property value by key, provided that a default value is given, if the property cannot be found.
	 * @param key the key to find the corresponding property value.
	 * @param defaultValue the default value, if the corresponding property value is not found.
	 * @return  the resolved property value or the default value.
	 * @see #getProperty(String)
	 */
	public static String getProperty(String key, String defaultValue) {
		String val = getProperty(key);
		return val != null ? val : defaultValue;
	}

	/**
	 * Resolves a property value as a {@code boolean}, with a default.
	 */
	public static boolean getBooleanProperty(String key, boolean defaultValue) {
		String val = getProperty(key);
		if (val == null) return defaultValue;
		// Only a case-insensitive "true" after trimming gives true. Any other present value, such
		// as "yes" or "1", gives false, not the default.
		return "true".equalsIgnoreCase(val.trim());
	}

	/**
	 * Sets a programmatic override for a configuration key.
	 * Overrides take highest priority. A {@code null} value removes the override.
	 */
	public static void setProperty(String key, String value) {
		if (value == null) {
			_overrides.remove(key);
		} else {
			_overrides.put(key, value);
		}
	}

	/**
	 * Sets an external configuration provider. When set, this provider is consulted
	 * after programmatic overrides, system properties and {@code obrifen.properties}.
	 */
	public static void setExternalProvider(ConfigProvider provider) {
		// Null is accepted and turns off the external lookup; this also replaces any auto-loaded
		// provider.
		_externalProvider = provider;
	}

	/**
	 * Clears all programmatic overrides.
	 */
	public static void clearOverrides() {
		_overrides.clear();
	}

	/**
	 * Interface for externally-provided configuration.
	 */
	public interface ConfigProvider {
		String getProperty(String key);
	}
}
