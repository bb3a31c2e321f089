/*
 * Checks HTML export of a book. The page title comes from the book name unless an options JSON
 * sets one, and every sheet's cells appear as their shown text. A book with no content, or one
 * with no sheets, is refused with an IOException. book builds the shared two-sheet fixture, and
 * export runs an exporter into memory and decodes the page as UTF-8.
 */
package io.obrifen.model.impl.html;

import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.model.SBook;
import io.obrifen.model.SBooks;
import io.obrifen.model.SSheet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class HtmlExportJobTest {

    /** "Data": A1 2.5 shown as 2.50, B1 apple, A2 =A1*4; "Notes": A1 pear. */
    static SBook book(String name) {
        SBook book = SBooks.createBook(name);
        SSheet data = book.createSheet("Data");
        data.getCell(0, 0).setValue(2.5);
        // The 0.00 format makes the page show 2.50 rather than 2.5.
        data.getCell(0, 0).setCellStyle(book.createCellStyleBuilder(null).dataFormat("0.00").build());
        data.getCell(0, 1).setValue("apple");
        // The page must show this formula's result, 2.5 × 4 = 10, not its text.
        data.getCell(1, 0).setFormulaValue("A1*4");
        book.createSheet("Notes").getCell(0, 0).setValue("pear");
        return book;
    }

    static String export(RustHtmlExporter exporter, SBook book) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        exporter.export(book, os);
        return os.toString(StandardCharsets.UTF_8);
    }

    @Test
    void pageHoldsTitleAndEachSheetsShownText() throws Exception {
        SBook book = book("Report");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new HtmlExporterFactory().createExporter().export(book, os);
        String page = os.toString(StandardCharsets.UTF_8);
        assertTrue(page.contains("<title>Report</title>"), page);
        // Matching between > and < requires each text to be a whole element's content.
        for (String text : new String[] {">2.50<", ">apple<", ">10<", ">pear<"}) assertTrue(page.contains(text), text);
        // An options JSON with a title replaces the book name.
        assertTrue(export(new RustHtmlExporter("{\"title\":\"Custom\"}"), book).contains("<title>Custom</title>"));
    }

    @Test
    void defaultOptionsComeFromTheBookName() throws Exception {
        // Empty options act as none, so the title is the book name.
        assertTrue(export(new RustHtmlExporter(""), book("Report")).contains("<title>Report</title>"));
        // The quote comes out as &quot; while the backslash stays, so the name is HTML-escaped.
        assertTrue(export(new RustHtmlExporter(), book("Q\"1\\")).contains("<title>Q&quot;1\\</title>"));
    }

    @Test
    void refusesBooksWithoutOutput() {
        // A proxy book that answers only its name and returns null for everything else, sheets
        // included.
        SBook plain = (SBook) Proxy.newProxyInstance(SBook.class.getClassLoader(), new Class<?>[] {SBook.class},
                (p, m, a) -> m.getName().equals("getBookName") ? "Plain" : null);
        assertThrows(IOException.class, () -> export(new RustHtmlExporter(), plain));
        // A real book with no sheets is refused as well.
        assertThrows(IOException.class, () -> export(new RustHtmlExporter(), SBooks.createBook("Empty")));
    }
}
