package io.obrifen.model.impl.html;

import io.obrifen.json.JSONValue;
import io.obrifen.model.SBook;
import io.obrifen.range.SExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * HTML exporter powered by the Obrifen Rust native engine.
 *
 * <p>This exporter delegates the export to the native implementation.
 * The Java side extracts the native handle from the SBook object and
 * forwards it along with export options.</p>
 *
 * <p>An optional options JSON string can be supplied; when none is given,
 * the book name is used as the {@code title} option.</p>
 */
public class RustHtmlExporter implements SExporter {

	private final String _optionsJson;

	/**
	 * Create an exporter with default Rust options.
	 */
	public RustHtmlExporter() {
		this(null);
	}

	/**
	 * Create an exporter with custom Rust HTML export options.
	 * @param optionsJson JSON options string (e.g. {@code {"title":"My Page"}}).
	 *                    Pass null or empty string for defaults.
	 */
	public RustHtmlExporter(String optionsJson) {
		_optionsJson = optionsJson;
	}

	@Override
	public void export(SBook book, OutputStream os) throws IOException {
		try {
			// Get native handle from SBook via reflection
			Method getHandle = book.getClass().getMethod("getNativeHandle");
			// A null return fails this unboxing cast, and the catch below rethrows that failure as
			// an IOException.
			long handle = (Long) getHandle.invoke(book);
			if (handle == 0) {
				throw new IOException("Invalid native handle (0) for book: " + book.getBookName());
			}

			// Build options JSON - use provided options or defaults from book metadata
			String options = _optionsJson;
			// An empty string counts as no options, so the defaults apply.
			if (options == null || options.isEmpty()) {
				options = buildDefaultOptions(book);
			}

			// Call the native export via reflection
			Class<?> nativeClass = Class.forName("io.obrifen.native0.ObrifenNative");
			Method exportHtml = nativeClass.getMethod("exportHtml", long.class, String.class);
			// The receiver is null because exportHtml is static; anything it throws arrives
			// wrapped in InvocationTargetException.
			byte[] htmlBytes = (byte[]) exportHtml.invoke(null, handle, options);

			if (htmlBytes == null || htmlBytes.length == 0) {
				throw new IOException("Rust HTML export returned null/empty for book: " + book.getBookName());
			}

			os.write(htmlBytes);
			os.flush();

		} catch (IOException e) {
			// Rethrown as is, so the handle and empty-result errors are not wrapped twice.
			throw e;
		} catch (Exception e) {
			throw new IOException("Rust HTML export failed: " + e.getMessage(), e);
		}
	}

	@Override
	public void export(SBook book, File file) throws IOException {
		// The file is closed even when export throws, and an existing file is overwritten.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			export(book, fos);
		}
	}

	private String buildDefaultOptions(SBook book) {
		// Use the book name as the HTML title if available
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// A missing or empty name yields "{}", leaving the title unset.
		if (book.getBookName() != null && !book.getBookName().isEmpty()) {
			sb.append("\"title\":\"").append(escapeJson(book.getBookName())).append("\"");
		}
		sb.append("}");
		return sb.toString();
	}

	private static String escapeJson(String s) {
		// Escaping stops quotes or backslashes in the name from breaking the JSON string.
		return s == null ? "" : JSONValue.escape(s);
	}
}
