package io.obrifen.model.impl.pdf;

import io.obrifen.model.SBook;
import io.obrifen.model.SPrintSetup;
import io.obrifen.model.impl.PrintSetupImpl;
import io.obrifen.range.SExporter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A SExporter that exports the sheets of a spreadsheet to PDF by delegating to a {@link RustPdfExporter}.
 * 
 * @deprecated Replaced by {@link io.obrifen.model.impl.pdf.RustPdfExporter}
 */
@Deprecated
public class PdfExporter implements SExporter, Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Built with no options JSON, so every export here uses the default options built from the
	 * book name.
	 */
	private final RustPdfExporter _delegate = new RustPdfExporter();
	private SPrintSetup _printSetup;

	public void export(SBook book, File file) throws IOException {
		_delegate.export(book, file);
	}

	@Override
	public void export(SBook book, OutputStream outputStream) throws IOException {
		_delegate.export(book, outputStream);
	}

	/**
	 * Gets the internal {@link SPrintSetup} for this exporter, creating it on first use.
	 * @return the internal print setting
	 */
	public SPrintSetup getPrintSetup(){
		// Created on first call and reused after; the export methods do not read it.
		if (_printSetup == null) {
			_printSetup = new PrintSetupImpl();
		}
		return _printSetup;
	}
}
