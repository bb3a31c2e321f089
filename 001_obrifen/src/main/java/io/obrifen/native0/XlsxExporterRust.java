package io.obrifen.native0;

import io.obrifen.model.SBook;
import io.obrifen.model.SCell;
import io.obrifen.model.SRow;
import io.obrifen.model.SSheet;
import io.obrifen.model.impl.BookImplRustAdv;
import io.obrifen.range.ExportOptions;
import io.obrifen.range.SExporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Rust 側の XLSX エクスポーター。
 *
 * <p>{@link BookImplRustAdv#getNativeHandle()} から handle を取得して
 * Rust シリアライザを呼び出す。</p>
 */
public class XlsxExporterRust implements SExporter {

	@Override
	public void export(SBook book, File file) throws IOException {
		// Exported to memory first, so a refused book or an empty payload leaves the file as it was.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		export(book, bytes);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bytes.writeTo(fos);
		}
	}

	@Override
	public void export(SBook book, OutputStream os) throws IOException {
		exportInternal(book, os, null);
	}

	/**
	 * Options-driven export.
	 *
	 * <p>Translates {@link ExportOptions} into a JSON payload for the Rust exporter.
	 * Java pre-computes a list of {@code (sheet, row, col) -> action} overrides by
	 * walking the workbook and invoking the user's {@link ExportOptions.CellTransform}.
	 * Null or default options fall back to the plain export.</p>
	 */
	public void export(SBook book, OutputStream os, ExportOptions options) throws IOException {
		// Default options take the plain exportXlsx path, and no JSON is built.
		if (options == null || options.isDefault()) {
			export(book, os);
			return;
		}
		exportInternal(book, os, options);
	}

	/**
	 * A null options selects the plain native export. Otherwise the options are encoded as JSON.
	 */
	private void exportInternal(SBook book, OutputStream os, ExportOptions options) throws IOException {
		if (!(book instanceof BookImplRustAdv rustBook)) {
			// A null book fails the instanceof test and is reported as IOException, not
			// NullPointerException.
			throw new IOException("XLSX export requires a Rust-backed SBook (BookImplRustAdv); got "
				+ (book == null ? "null" : book.getClass().getName())
				+ " for '" + (book == null ? "<null>" : book.getBookName()) + "'");
		}


		rustBook.ensureRecalculated();

		rustBook.syncBeforeExport();
		byte[] xlsxBytes;
		if (options == null) {
			xlsxBytes = ObrifenNative.exportXlsx(rustBook.getNativeHandle());
		} else {
			// Built after ensureRecalculated, so the transform inspects cells after recalculation.
			String optionsJson = buildOptionsJson(book, options);
			xlsxBytes = ObrifenNative.exportXlsxWithOptions(rustBook.getNativeHandle(), optionsJson);
		}
		if (xlsxBytes == null || xlsxBytes.length == 0) {
			throw new IOException("Rust XLSX export produced no payload for '" + book.getBookName() + "'");
		}
		os.write(xlsxBytes);
	}

	/**
	 * Build the {@code options_json} payload from {@link ExportOptions}.
	 * Walks every non-null cell so the user transform can decide. Only
	 * non-{@code KEEP} actions are emitted to keep the payload small.
	 */
	private static String buildOptionsJson(SBook book, ExportOptions options) {
		// Only enum names, booleans and integers are written, so no escaping is needed. Example:
		// {"formulaPolicy":"KEEP","skipComments":false,"skipHyperlinks":true,"cellOverrides":[{"s":0,"r":4,"c":2,"op":"BLANK"}]}.
		StringBuilder sb = new StringBuilder(64);
		sb.append('{');
		sb.append("\"formulaPolicy\":\"").append(options.getFormulaPolicy().name()).append('"');
		sb.append(",\"skipComments\":").append(options.isSkipComments());
		sb.append(",\"skipHyperlinks\":").append(options.isSkipHyperlinks());
		ExportOptions.CellTransform transform = options.getCellTransform();
		if (transform != null) {
			// The key is present only when there is a transform. If no cell needs an override, it
			// is an empty array.
			sb.append(",\"cellOverrides\":[");
			boolean first = true;
			int sheetCount = book.getNumOfSheet();
			for (int si = 0; si < sheetCount; si++) {
				SSheet sheet = book.getSheet(si);
				Iterator<SRow> rowIt = sheet.getRowIterator();
				while (rowIt.hasNext()) {
					SRow row = rowIt.next();
					Iterator<SCell> cellIt =
							sheet.getCellIterator(row.getIndex());
					while (cellIt.hasNext()) {
						SCell cell = cellIt.next();
						// Null cells are never passed to the transform.
						if (cell.isNull()) continue;
						ExportOptions.FormulaPolicy action = transform.apply(cell);
						if (action == null || action == ExportOptions.FormulaPolicy.KEEP) continue;
						// Every action other than KEEP and BLANK is sent as VALUES_ONLY.
						String op = (action == ExportOptions.FormulaPolicy.BLANK) ? "BLANK"
								: "VALUES_ONLY";
						if (!first) sb.append(',');
						first = false;
						// r and c are 0-based cell indices, and s is the position in the book's
						// sheet list.
						sb.append("{\"s\":").append(si)
						  .append(",\"r\":").append(cell.getRowIndex())
						  .append(",\"c\":").append(cell.getColumnIndex())
						  .append(",\"op\":\"").append(op).append("\"}");
					}
				}
			}
			sb.append(']');
		}
		sb.append('}');
		return sb.toString();
	}
}
