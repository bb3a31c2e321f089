/*
 * Turns XLSX or legacy XLS input into a Rust-backed book by reading the whole input into memory
 * and handing the bytes to a native import call that returns a handle, where zero means failure.
 * The stream entry point picks XLS by the OLE2 signature, while the File and URL entry points pick
 * it by a ".xls" name and otherwise fall back to the stream path. XLSX books get a book type of
 * xlsm or xlsx and then a post-import pass over the same bytes. That pass runs with
 * XlsxPostImporter's entry cache and theme palette enabled, and a finally block clears them again;
 * XLS books skip the pass and get the type "xls".
 */
package io.obrifen.native0;

import io.obrifen.model.SBook;
import io.obrifen.model.SColor;
import io.obrifen.model.impl.BookImplRustAdv;
import io.obrifen.range.SImporter;
import io.obrifen.range.impl.imexp.AbstractImporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rust 側の XLSX インポーター。XLS (BIFF) 入力は calamine リーダーで読み込みます。
 */
public class XlsxImporterRust implements SImporter {

	private static final Logger _logger = LoggerFactory.getLogger(XlsxImporterRust.class);

	@Override
	public SBook imports(InputStream is, String bookName) throws IOException {
		if (is == null) throw new IllegalArgumentException("InputStream must not be null");
		// The stream is read to its end but not closed here; closing it is left to the caller.
		byte[] data = readAllBytes(is);

		// OLE2 compound document signature (legacy XLS)
		if (data.length >= 4 && (data[0] & 0xFF) == 0xD0 && (data[1] & 0xFF) == 0xCF) {
			_logger.debug("XLS format detected by magic bytes, using Rust calamine reader");
			// The bytes already read are wrapped again because the stream itself has been
			// consumed.
			return importXlsViaRust(new ByteArrayInputStream(data), bookName);
		}

		_logger.debug("Importing XLSX via Rust: {} bytes, name='{}'", data.length, bookName);
		// A handle of 0 means the native side could not import the bytes.
		long handle = ObrifenNative.importXlsx(data, data.length);
		if (handle == 0) {
			throw new IOException("Rust XLSX import failed for '" + bookName + "'");
		}
		BookImplRustAdv book = new BookImplRustAdv(handle, bookName);
		// A book counts as macro-enabled if its name ends in ".xlsm" or it carries a VBA project,
		// so "report.xlsx" with a VBA project is typed xlsm.
		boolean macroEnabled = hasXlsmExtension(bookName) || book.getVbaProject() != null;
		book.setAttribute(AbstractImporter.BOOK_TYPE_KEY, macroEnabled ? "xlsm" : "xlsx");

		postImportFeatures(book, data);
		return book;
	}

	private static boolean hasXlsmExtension(String name) {
		return name != null && name.toLowerCase(Locale.ROOT).endsWith(".xlsm");
	}

	/**
	 * XLSX post-import features (tables, conditional formatting, sheet protection, chart palette).
	 * The entry cache and theme palette are enabled for the duration and cleared afterwards.
	 * Each phase is isolated by try/catch to limit the blast radius of failures.
	 */
	private static void postImportFeatures(BookImplRustAdv book, byte[] xlsxData) {
		try {
			// A failure here is only logged, and the later phases still run.
			XlsxPostImporter.enableEntryCache(xlsxData);
		} catch (Exception e) {
			_logger.warn("Post-import entry cache: {}", e.getMessage());
		}
		XlsxPostImporter.enableThemePalette(xlsxData);
		try {
			// Each phase has its own try so that one failing feature does not stop the others.
			try {
				XlsxPostImporter.importTablesAndStyles(book, xlsxData);
			} catch (Exception e) {
				_logger.warn("Post-import table sync: {}", e.getMessage());
			}
			try {
				XlsxPostImporter.importConditionalFormattings(book, xlsxData);
			} catch (Exception e) {
				_logger.warn("Post-import conditional formatting sync: {}", e.getMessage());
			}
			try {
				XlsxPostImporter.importSheetProtection(book, xlsxData);
			} catch (Exception e) {
				_logger.warn("Post-import sheet protection sync: {}", e.getMessage());
			}
			try {
				List<String> accents = XlsxPostImporter.readChartSeriesAccentColors(xlsxData);
				// The book's default chart colours are replaced only when at least one accent
				// colour was read.
				if (accents != null && !accents.isEmpty()) {
					List<SColor> palette =
							new ArrayList<>(accents.size());
					for (String hex : accents) palette.add(book.createColor(hex));
					book.setDefaultChartSeriesColors(palette);
				}
			} catch (Exception e) {
				_logger.warn("Post-import chart palette sync: {}", e.getMessage());
			}
		} finally {
			// Clears the state set up before the phases so that the next import does not reuse
			// this workbook's cache or palette.
			XlsxPostImporter.clearThemePalette();
			XlsxPostImporter.clearEntryCache();
		}
	}

	@Override
	public SBook imports(File file, String bookName) throws IOException {
		if (file == null) throw new IllegalArgumentException("File must not be null");
		// The route is chosen by name here. An XLS file with any other name still reaches the XLS
		// reader through the signature check in the stream import.
		if (isXlsFile(file.getName())) {
			_logger.debug("XLS file detected, using Rust calamine reader: {}", file.getName());
			return importXlsViaRust(file, bookName);
		}
		try (FileInputStream fis = new FileInputStream(file)) {
			return imports(fis, bookName);
		}
	}

	@Override
	public SBook imports(URL url, String bookName) throws IOException {
		if (url == null) throw new IllegalArgumentException("URL must not be null");
		String path = url.getPath();
		// Only the URL path is tested, so a query string does not affect the extension check.
		if (isXlsFile(path)) {
			try (InputStream is = url.openStream()) {
				return importXlsViaRust(is, bookName);
			}
		}
		try (InputStream is = url.openStream()) {
			return imports(is, bookName);
		}
	}

	private SBook importXlsViaRust(File file, String bookName) throws IOException {
		try (FileInputStream fis = new FileInputStream(file)) {
			return importXlsViaRust(fis, bookName);
		}
	}

	private SBook importXlsViaRust(InputStream is, String bookName) throws IOException {
		byte[] data = readAllBytes(is);
		_logger.debug("Importing XLS via Rust calamine: {} bytes, name='{}'", data.length, bookName);
		long handle = ObrifenNative.importXls(data, data.length);
		if (handle == 0) {
			throw new IOException("Rust XLS import failed for '" + bookName + "'");
		}
		BookImplRustAdv book = new BookImplRustAdv(handle, bookName);
		book.setAttribute(AbstractImporter.BOOK_TYPE_KEY, "xls");
		return book;
	}

	/** .xlsx / .xlsm 以外の .xls 拡張子を検出する (大文字小文字不問)。 */
	private static boolean isXlsFile(String filename) {
		if (filename == null) return false;
		String lower = filename.toLowerCase(Locale.ROOT);
		// For example, "Data.XLS" gives true, and "data.xlsx" and "data.xlsm" give false.
		return lower.endsWith(".xls") && !lower.endsWith(".xlsx") && !lower.endsWith(".xlsm");
	}

	private static byte[] readAllBytes(InputStream is) throws IOException {
		// The input is read in 8192-byte chunks until read returns -1.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) baos.write(buf, 0, n);
		return baos.toByteArray();
	}
}
