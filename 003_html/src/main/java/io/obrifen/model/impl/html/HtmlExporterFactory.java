package io.obrifen.model.impl.html;

import io.obrifen.range.SExporter;
import io.obrifen.range.SExporterFactory;

/**
 * Factory creator for exporter driver that handles exporting book to standalone HTML page.
 * Uses Rust native engine for HTML export.
 */
public class HtmlExporterFactory implements SExporterFactory {

	@Override
	public SExporter createExporter() {
		// Each call returns a fresh exporter that uses the default, book-name-based options.
		return new RustHtmlExporter();
	}

}
