package io.obrifen.native0;

import io.obrifen.model.SBook;
import io.obrifen.model.SCell;
import io.obrifen.model.SRow;
import io.obrifen.model.SSheet;
import io.obrifen.model.impl.BookImplRustAdv;
import io.obrifen.range.SExporter;
import io.obrifen.range.impl.imexp.ExportException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports an {@link SBook} to the legacy XLS (BIFF8) format through Rust.
 *
 * <p>The SBook must be backed by {@link BookImplRustAdv}; Rust serializes the
 * workbook behind its native handle to bytes.</p>
 *
 * <p>Formulas using {@code LET}, which BIFF8 does not support, are rejected explicitly.</p>
 */
public class XlsExporterRust implements SExporter {

    private static final Logger _logger = LoggerFactory.getLogger(XlsExporterRust.class);

    @Override
    public void export(SBook book, File file) throws IOException {
        // The book is exported to memory first, so a rejected export leaves the file as it was.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        export(book, bytes);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bytes.writeTo(fos);
        }
    }

    @Override
    public void export(SBook book, OutputStream os) throws IOException {
        if (!(book instanceof BookImplRustAdv rustBook)) {
            throw new IOException("Obrifen 7.0 XLS export requires a Rust-backed SBook; got "
                    + book.getClass().getName());
        }

        // BIFF8 cannot contain LET. Reject it before Rust serialization.
        rejectUnsupportedFormulas(rustBook);

        // Runs after the LET check, so a rejected book never reaches recalculation or native
        // serialization. The recalculate-then-sync order matches the XLSX exporter.
        rustBook.ensureRecalculated();
        rustBook.syncBeforeExport();

        byte[] xlsBytes = ObrifenNative.exportXls(rustBook.getNativeHandle());
        // An empty payload counts as failure, and nothing is written to os.
        if (xlsBytes == null || xlsBytes.length == 0) {
            throw new IOException("Rust XLS export returned null/empty for book: " + book.getBookName());
        }
        os.write(xlsBytes);

        _logger.debug("Exported XLS: {} bytes for book '{}'", xlsBytes.length, book.getBookName());
    }

    /**
     * Scans the formula string of every FORMULA cell for tokens the BIFF8
     * writer can't represent (LET) and raises {@link ExportException}
     * with a remediation hint.
     */
    private static void rejectUnsupportedFormulas(BookImplRustAdv book) {
        // The first offending formula aborts the export, and later cells are not examined.
        for (int s = 0; s < book.getNumOfSheet(); s++) {
            SSheet sheet = book.getSheet(s);
            Iterator<SRow> rowIter = sheet.getRowIterator();
            while (rowIter.hasNext()) {
                SRow row = rowIter.next();
                Iterator<SCell> cellIter = row.getCellIterator();
                while (cellIter.hasNext()) {
                    SCell cell = cellIter.next();
                    if (cell.getType() != SCell.CellType.FORMULA) continue;
                    String f = cell.getFormulaValue();
                    if (f == null) continue;
                    // A LET call anywhere in the formula, outside string literals.
                    if (containsUnsupportedToken(f, "LET")) {
                        throw new ExportException(
                            "Cannot export formula to XLS: " + f,
                            new UnsupportedOperationException(
                                "LET is not supported in XLS (BIFF8) format; " +
                                "export as XLSX instead."));
                    }
                }
            }
        }
    }

    /**
     * Returns {@code true} when the formula contains a call of {@code func}
     * (case-insensitive, immediately followed by '(') outside of a string literal,
     * either as a whole word or as the last part of a dotted name.
     */
    private static boolean containsUnsupportedToken(String formula, String func) {
        int n = formula.length();
        boolean inString = false;
        int i = 0;
        while (i < n) {
            char c = formula.charAt(i);
            // A doubled quote inside a literal toggles twice and keeps the state, e.g. "a""b"
            // stays inside the string until its closing quote.
            if (c == '"') {
                inString = !inString;
                i++;
                continue;
            }
            if (inString) {
                i++;
                continue;
            }
            // A name starts with a letter or underscore and may continue with letters, digits,
            // underscores and dots, so LET2( and MYLET( do not match.
            if (c == '_' || Character.isLetter(c)) {
                int start = i;
                while (i < n) {
                    char ch = formula.charAt(i);
                    if (ch == '_' || ch == '.' || Character.isLetterOrDigit(ch)) {
                        i++;
                    } else {
                        break;
                    }
                }
                // The '(' must follow the name directly, so "LET (" with a space is not matched.
                if (i < n && formula.charAt(i) == '(') {
                    String tok = formula.substring(start, i);
                    if (tok.equalsIgnoreCase(func)) return true;
                    // Also catch dot-prefixed forms such as _xlfn.LET.
                    int lastDot = tok.lastIndexOf('.');
                    if (lastDot >= 0 && tok.substring(lastDot + 1).equalsIgnoreCase(func)) {
                        return true;
                    }
                }
                // i already points past the name, so it is not advanced again here.
                continue;
            }
            i++;
        }
        return false;
    }
}
