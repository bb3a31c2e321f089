package io.obrifen.native0;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Platform detection and native library loading for the Obrifen JNI library.
 *
 * <p>The library is first looked up on the classpath under
 * {@code native/<os>-<arch>/<libName>}, copied to a private temporary directory
 * and loaded with {@link System#load(String)}. If it is not on the classpath,
 * {@link System#loadLibrary(String)} is tried as a fallback. The temporary copy
 * is registered with {@code deleteOnExit} so it is removed at JVM exit.</p>
 */
public class NativeLoader {

	private static final Logger _logger = LoggerFactory.getLogger(NativeLoader.class);
	/**
	 * Volatile because isLoaded and getLoadedLibraryPath read these without taking the lock that
	 * load() holds.
	 */
	private static volatile boolean _loaded = false;
	private static volatile String _loadError = null;

	private static volatile String _loadedLibraryPath = null;

	/** Returns the full path of the loaded temporary library copy (for diagnostics); null otherwise. */
	public static String getLoadedLibraryPath() {
		return _loadedLibraryPath;
	}

	/**
	 * Loads the native library (idempotent) and installs the embedded OEM license.
	 * A failed load is remembered and rethrown on later calls.
	 */
	public static synchronized void load() {
		// Both success and a recorded failure return early, so the native load runs at most once
		// unless a failure left _loadError null.
		if (_loaded) return;
		if (_loadError != null) throw new UnsatisfiedLinkError(
				"Native library previously failed to load: " + _loadError);
		try {
			loadNativeLibrary();
			_loaded = true;
			_logger.info("Obrifen native library loaded successfully");
			// Runs after _loaded is set and catches every Throwable, so a license problem never
			// turns a successful load into a failure.
			installOemLicense();
		} catch (Exception e) {
			// If the exception has no message, _loadError stays null and the next call tries the
			// load again.
			_loadError = e.getMessage();
			_logger.error("Failed to load Obrifen native library", e);
			// UnsatisfiedLinkError from platform detection or System.load is an Error, not an
			// Exception, so it bypasses this block and is not recorded.
			throw new UnsatisfiedLinkError("Failed to load native library: " + e.getMessage());
		}
	}

	public static boolean isLoaded() {
		return _loaded;
	}

	/**
	 * Installs the embedded OEM license token via {@link ObrifenNative#setOemLicense(byte[])}.
	 *
	 * <p>An empty token means a development build and nothing is installed.
	 * Failures are logged and never propagated.</p>
	 */
	private static void installOemLicense() {
		try {
			byte[] bytes = OemLicense.TOKEN.getBytes(StandardCharsets.US_ASCII);
			if (bytes.length == 0) {
				_logger.debug("No embedded OEM license token (development build)");
				return;
			}
			String status = ObrifenNative.setOemLicense(bytes);
			if (status != null && status.contains("LICENSED")) {
				_logger.info("Axyra Sheets engine OEM license: {}", status);
			} else {

				_logger.info("Axyra Sheets engine OEM license: {} (expected on development builds)", status);
			}
		} catch (Throwable t) {

			_logger.warn("Could not install the OEM license token: {}", t.getMessage());
		}
	}

	/**
	 * Prefers the classpath copy. System.loadLibrary is tried only when the resource is absent,
	 * not when copying or loading the copy fails.
	 */
	private static void loadNativeLibrary() throws IOException {
		String osArch = detectPlatform();
		String libName = detectLibName();
		String resourcePath = "native/" + osArch + "/" + libName;

		_logger.debug("Loading native library from classpath: {}", resourcePath);

		InputStream is = NativeLoader.class.getClassLoader().getResourceAsStream(resourcePath);
		if (is != null) {

			Path tempDir;
			// The directory is created owner-only (rwx------) so other local users cannot place
			// files in it before System.load runs.
			if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
				tempDir = Files.createTempDirectory("obrifen-native-",
						PosixFilePermissions.asFileAttribute(
								PosixFilePermissions.fromString("rwx------")));
			} else {
				// Without POSIX attributes, owner-only permission bits are applied after the
				// directory is created instead.
				tempDir = Files.createTempDirectory("obrifen-native-");

				File dir = tempDir.toFile();
				dir.setReadable(true, true);
				dir.setWritable(true, true);
				dir.setExecutable(true, true);
			}
			Path tempLib = tempDir.resolve(libName);

			try {
				Files.copy(is, tempLib, StandardCopyOption.REPLACE_EXISTING);
				is.close();

				File libFile = tempLib.toFile();
				libFile.setExecutable(true);

				// deleteOnExit runs in reverse registration order: the file goes before its directory
				tempDir.toFile().deleteOnExit();
				libFile.deleteOnExit();
				String absPath = tempLib.toAbsolutePath().toString();
				System.load(absPath);
				// Set only for the classpath copy. The system-library fallback leaves it null.
				_loadedLibraryPath = absPath;
				_logger.debug("Native library loaded from temp: {}", tempLib);
				return;
			} catch (Exception e) {
				// The file goes first because the directory can only be deleted once it is empty.
				// The rethrow means the system-path fallback is not tried.
				Files.deleteIfExists(tempLib);
				Files.deleteIfExists(tempDir);
				throw e;
			}
		}

		_logger.debug("Not found in classpath, trying system library path");
		try {
			// The JVM maps the base name to the platform file name, e.g. libkeikai_ffi.so on
			// Linux.
			System.loadLibrary("obrifen_ffi");

		} catch (UnsatisfiedLinkError e) {
			throw new IOException("Native library not found: " + resourcePath
					+ " (also not found in system library path). Platform: " + osArch + ", library: " + libName);
		}
	}

	/**
	 * Builds the resource folder name, e.g. os.name "Mac OS X" with os.arch "aarch64" gives
	 * "macos-aarch64". Only x86_64 and aarch64 are accepted.
	 */
	private static String detectPlatform() {
		String os = System.getProperty("os.name", "").toLowerCase();
		String arch = System.getProperty("os.arch", "").toLowerCase();

		String osName;
		if (os.contains("linux")) {
			osName = "linux";
		} else if (os.contains("mac") || os.contains("darwin")) {
			osName = "macos";
		} else if (os.contains("win")) {
			osName = "windows";
		} else {
			throw new UnsatisfiedLinkError("Unsupported OS: " + os);
		}

		String archName;
		if (arch.equals("amd64") || arch.equals("x86_64")) {
			archName = "x86_64";
		} else if (arch.equals("aarch64") || arch.equals("arm64")) {
			archName = "aarch64";
		} else {
			throw new UnsatisfiedLinkError("Unsupported architecture: " + arch);
		}

		return osName + "-" + archName;
	}

	/**
	 * Uses the same OS tests in the same order as detectPlatform. Keep both in step so the file
	 * name matches the folder.
	 */
	private static String detectLibName() {
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.contains("linux")) return "libkeikai_ffi.so";
		if (os.contains("mac") || os.contains("darwin")) return "libkeikai_ffi.dylib";
		if (os.contains("win")) return "obrifen_ffi.dll";
		throw new UnsatisfiedLinkError("Unsupported OS: " + os);
	}
}
