package io.obrifen.range;

import io.obrifen.model.SBook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface for exporting a {@link SBook} to OutputStream or File.
 * 
 */
public interface SExporter {
	/**
	 * Exports a specific sBook to the outputStream
	 * 
	 */
	void export(SBook sBook, OutputStream os) throws IOException;
	/**
	 * Exports a specific sBook to the file
	 * 
	 */
	void export(SBook sBook, File file) throws IOException;
	/**
	 * Exports a specific sBook to the outputStream with {@link ExportOptions}. The default
	 * implementation applies only defaults: if {@code options} is non-default and the exporter does
	 * not override this, it throws rather than silently ignoring the request. See {@link ExportOptions}.
	 */
	default void export(SBook sBook, OutputStream os, ExportOptions options) throws IOException {
		// Null counts as default. Non-default options throw instead of being dropped, so a request
		// to strip formulas, comments or links never yields a file that still has them.
		if (options == null || options.isDefault()) {
			export(sBook, os);
		} else {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support "
					+ "ExportOptions; only the XLSX/XLSM exporter does (OBRIFEN-832)");
		}
	}
	/**
	 * Exports a specific sBook to the file with {@link ExportOptions}. See the OutputStream overload
	 * for unsupported-option behavior.
	 */
	default void export(SBook sBook, File file, ExportOptions options) throws IOException {
		// The stream is closed even if export throws. FileOutputStream creates or truncates the
		// file first, so a failed export can leave a partial file.
		try (OutputStream os = new FileOutputStream(file)) {
			export(sBook, os, options);
		}
	}
}
