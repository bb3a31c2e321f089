package io.obrifen.model.impl.pdf;

import io.obrifen.range.SExporter;
import io.obrifen.range.SExporterFactory;

/** A {@link SExporterFactory} used to create {@link RustPdfExporter} instances. */
public class PdfExporterFactory implements SExporterFactory {
	public SExporter createExporter() {
		// A fresh exporter per call, with no options JSON set.
		return new RustPdfExporter();
	}
}
