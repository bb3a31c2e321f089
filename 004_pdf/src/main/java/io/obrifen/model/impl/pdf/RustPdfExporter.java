/*
 * Exports a book to PDF by reading its native handle through a reflected getNativeHandle call and
 * passing it, with a JSON options string, to the reflected static exportPdf. The returned bytes
 * are then written to the stream. The File overload opens a stream, delegates to the stream
 * overload and closes the file afterwards. Options come from the constructor, or else default to a
 * JSON object holding only the escaped book name.
 */
package io.obrifen.model.impl.pdf;

import io.obrifen.json.JSONValue;
import io.obrifen.model.SBook;
import io.obrifen.range.SExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * PDF exporter that generates the PDF through the native core.
 * <p>
 * The book's native handle and {@code io.obrifen.native0.ObrifenNative} are accessed
 * by reflection.
 */
public class RustPdfExporter implements SExporter {

    /**
     * Null or empty means default options are rebuilt from the book on every export call.
     */
    private String _optionsJson;

    public RustPdfExporter() {
        this(null);
    }

    public RustPdfExporter(String optionsJson) {
        this._optionsJson = optionsJson;
    }

    @Override
    public void export(SBook book, OutputStream os) throws IOException {
        try {
            // Look up the book's native handle by reflection
            Method getHandle = book.getClass().getMethod("getNativeHandle");
            // A null or non-Long return fails the cast and is wrapped as an IOException by the
            // generic catch below.
            long handle = (Long) getHandle.invoke(book);

            if (handle == 0) {
                throw new IOException("Invalid native handle (0) for book: " + book.getBookName());
            }

            // Build options JSON
            String options = _optionsJson;
            if (options == null || options.isEmpty()) {
                options = buildDefaultOptions(book);
            }

            // Call ObrifenNative.exportPdf via reflection
            Class<?> nativeClass = Class.forName("io.obrifen.native0.ObrifenNative");
            Method exportPdf = nativeClass.getMethod("exportPdf", long.class, String.class);
            byte[] pdfBytes = (byte[]) exportPdf.invoke(null, handle, options);

            // A null or empty result is a failure, so nothing is written to the stream.
            if (pdfBytes == null || pdfBytes.length == 0) {
                throw new IOException("Rust PDF export returned null/empty for book: " + book.getBookName());
            }

            os.write(pdfBytes);
            os.flush();
        } catch (IOException e) {
            // Rethrown unchanged so the handle and empty-result messages are not wrapped a second
            // time.
            throw e;
        } catch (Exception e) {
            // Reflection and native failures become IOException with the cause kept.
            throw new IOException("Rust PDF export failed: " + e.getMessage(), e);
        }
    }

    @Override
    public void export(SBook book, File file) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            export(book, fos);
        }
    }

    private String buildDefaultOptions(SBook book) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // A name "Q1" gives {"title":"Q1"}, while a null or empty name gives {}.
        if (book.getBookName() != null && !book.getBookName().isEmpty()) {
            sb.append("\"title\":\"").append(escapeJson(book.getBookName())).append("\"");
        }
        sb.append("}");
        return sb.toString();
    }

    private static String escapeJson(String s) {
        return s == null ? "" : JSONValue.escape(s);
    }
}
