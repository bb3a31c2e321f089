/*
 * Runs one end-to-end session against the model API and checks each step by reading back through
 * the same API. It starts with typed values and dependent formulas, including one across sheets
 * and one through a defined name. It then covers styles, a comment, a hyperlink, and row and
 * column settings. It exports the book to xlsx and re-reads the file with Apache POI, then
 * registers user functions through UdfBridge and calls them from formulas. The steps share one
 * book, so later expectations depend on values written earlier, such as A2 being 1 when TWICE
 * runs.
 */
package io.obrifen.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.obrifen.model.ErrorValue;
import io.obrifen.model.InvalidFormulaException;
import io.obrifen.model.SBook;
import io.obrifen.model.SBooks;
import io.obrifen.model.SBorder;
import io.obrifen.model.SCell;
import io.obrifen.model.SCell.CellType;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;
import io.obrifen.model.SHyperlink;
import io.obrifen.model.SRow;
import io.obrifen.model.SSheet;
import io.obrifen.native0.UdfBridge;
import io.obrifen.native0.UdfEvaluationContext;
import io.obrifen.native0.XlsxExporterRust;
import io.obrifen.range.formula.NumberEval;
import io.obrifen.range.formula.StringEval;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** The book job of a library user: values, formulas, styles, notes, links, rows, columns, names and user functions. */
class BookJobTest {

    @Test
    void bookJob() throws Exception {
        // Sheet indexes start at zero, so the second sheet created is index 1.
        SBook book = SBooks.createBook("job");
        SSheet data = book.createSheet("Data");
        SSheet other = book.createSheet("Other");
        assertSame(other, book.getSheet(1));

        // values and their types
        data.getCell(0, 0).setValue(3);
        // getCell takes the row first, so column A rows 1 to 3 hold 3, 4.0 and 5. These are the
        // inputs of every formula below.
        data.getCell(1, 0).setValue(4.0);
        data.getCell(2, 0).setValue(5);
        data.getCell(0, 1).setValue("text");
        data.getCell(1, 1).setValue(true);
        // A date is stored as its serial number. Midnight local time on 2024-01-15 reads back as
        // 45306.0, as checked below.
        data.getCell(2, 1).setValue(Date.from(LocalDate.of(2024, 1, 15).atStartOfDay(ZoneId.systemDefault()).toInstant()));
        data.getCell(3, 1).setValue(ErrorValue.valueOf((byte) 7));
        assertEquals(CellType.NUMBER, data.getCell(0, 0).getType());
        // The int 3 reads back as the double 3.0.
        assertEquals(3.0, data.getCell(0, 0).getValue());
        assertEquals(CellType.STRING, data.getCell(0, 1).getType());
        assertEquals("text", data.getCell(0, 1).getStringValue());
        assertEquals(CellType.BOOLEAN, data.getCell(1, 1).getType());
        assertEquals(Boolean.TRUE, data.getCell(1, 1).getBooleanValue());
        assertEquals(CellType.NUMBER, data.getCell(2, 1).getType());
        assertEquals(45306.0, data.getCell(2, 1).getNumberValue());
        assertEquals(CellType.ERROR, data.getCell(3, 1).getType());
        assertEquals("#DIV/0!", ((ErrorValue) data.getCell(3, 1).getValue()).getErrorString());

        // formulas: plain, range, other sheet, defined name; then an input changes
        book.createName("Inputs", null).setRefersToFormula("Data!$A$1:$A$3");
        // C1 doubles A1 (2 * 3 = 6). C2 sums A1:A3 (3 + 4 + 5 = 12). Other!A1 adds 1 to Data!A2 (4
        // + 1 = 5). C3 multiplies the sum of the named range by 10 (12 * 10 = 120).
        SCell times2 = data.getCell(0, 2);
        times2.setValue("=A1*2");
        SCell sum = data.getCell(1, 2);
        // setFormulaValue takes the formula without the leading '=', while setValue takes it with
        // one.
        sum.setFormulaValue("SUM(A1:A3)");
        SCell cross = other.getCell(0, 0);
        cross.setValue("=Data!A2+1");
        SCell named = data.getCell(2, 2);
        named.setValue("=SUM(Inputs)*10");
        assertEquals(CellType.FORMULA, sum.getType());
        assertEquals("SUM(A1:A3)", sum.getFormulaValue());
        assertEquals(6.0, times2.getValue());
        assertEquals(12.0, sum.getValue());
        assertEquals(5.0, cross.getValue());
        assertEquals(120.0, named.getValue());
        // Dependent cells update without any explicit recalculation. With A1 = 10 and A2 = 1, C1 =
        // 20, C2 = 10 + 1 + 5 = 16, Other!A1 = 2 and C3 = 160.
        data.getCell(0, 0).setValue(10);
        data.getCell(1, 0).setValue(1);
        assertEquals(20.0, times2.getValue());
        assertEquals(16.0, sum.getValue());
        assertEquals(2.0, cross.getValue());
        assertEquals(160.0, named.getValue());

        // a style built through the book's builders, and a row style under an unstyled cell
        SFont bold = book.createFontBuilder(null).boldweight(SFont.Boldweight.BOLD).build();
        SCellStyle style = book.createCellStyleBuilder(null).font(bold).fillColor("#FFFF00")
                .fillPattern(SFill.FillPattern.SOLID).borderBottom(SBorder.BorderType.THIN).build();
        data.getCell(0, 0).setCellStyle(style);
        SCellStyle read = data.getCell(0, 0).getCellStyle();
        assertEquals(SFont.Boldweight.BOLD, read.getFont().getBoldweight());
        // Colors are compared in lower case, so the test does not depend on the case getHtmlColor
        // returns.
        assertEquals("#ffff00", read.getFillColor().getHtmlColor().toLowerCase());
        assertEquals(SFill.FillPattern.SOLID, read.getFillPattern());
        assertEquals(SBorder.BorderType.THIN, read.getBorderBottom());
        SCellStyle rowStyle = book.createCellStyleBuilder(null).fillColor("#00FF00").fillPattern(SFill.FillPattern.SOLID).build();
        data.getRow(5).setCellStyle(rowStyle);
        // D6 was never styled itself, so its fill comes from the style of row 6.
        assertEquals("#00ff00", data.getCell(5, 3).getCellStyle().getFillColor().getHtmlColor().toLowerCase());

        // a comment and a hyperlink, read back and cleared
        SCell noted = data.getCell(4, 0);
        CommentImpl comment = new CommentImpl();
        comment.setAuthor("ann");
        comment.setText("check this");
        noted.setComment(comment);
        noted.setHyperlink(new HyperlinkImpl(SHyperlink.HyperlinkType.URL, "https://example.com/", "site"));
        assertEquals("check this", data.getCell(4, 0).getComment().getText());
        assertEquals("ann", data.getCell(4, 0).getComment().getAuthor());
        assertEquals("https://example.com/", data.getCell(4, 0).getHyperlink().getAddress());
        noted.deleteComment();
        // Passing null removes the link, just as deleteComment removes the note.
        noted.setHyperlink(null);
        assertNull(data.getCell(4, 0).getComment());
        assertNull(data.getCell(4, 0).getHyperlink());

        // rows and columns
        SRow row = data.getRow(1);
        row.setHeight(40);
        data.getRow(2).setHidden(true);
        data.getRow(3).setOutlineLevel(1);
        data.getColumn(1).setWidth(120);
        assertEquals(40, data.getRow(1).getHeight());
        assertTrue(data.getRow(2).isHidden());
        assertEquals(1, data.getRow(3).getOutlineLevel());
        assertEquals(120, data.getColumn(1).getWidth());

        // a red italic 14 pt font and a hidden column, as the exported file has them
        SFont red = book.createFontBuilder(null).color("#FF0000").heightPoints(14).italic(true).build();
        data.getCell(10, 0).setValue("red");
        data.getCell(10, 0).setCellStyle(book.createCellStyleBuilder(null).font(red).build());
        data.getColumn(6).setHidden(true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new XlsxExporterRust().export(book, os);
        XSSFSheet exported = new XSSFWorkbook(new ByteArrayInputStream(os.toByteArray())).getSheet("Data");
        XSSFFont font = exported.getRow(10).getCell(0).getCellStyle().getFont();
        // getARGBHex includes a leading alpha byte; substring(2) drops it so only the RGB part is
        // compared.
        assertEquals("FF0000", font.getXSSFColor().getARGBHex().substring(2));
        assertEquals(14, font.getFontHeightInPoints());
        assertTrue(font.getItalic());
        assertTrue(exported.isColumnHidden(6));

        // user functions: one from its arguments, one reading another cell through its context
        UdfBridge.register("TWICE", (args, ec) -> new NumberEval(((NumberEval) args[0]).getNumberValue() * 2));
        UdfBridge.register("PEEK", (args, ec) -> {
            UdfEvaluationContext ctx = (UdfEvaluationContext) ec;
            // PEEK reads B1 through the context, which resolves cells on the formula's own sheet,
            // giving "Data:text".
            return new StringEval(ctx.getSheetName() + ":" + ctx.getCellValue(0, 1));
        });
        SCell udf = data.getCell(6, 0);
        udf.setValue("=TWICE(A2)+1");
        assertEquals(3.0, udf.getValue());
        data.getCell(7, 0).setValue("=PEEK()");
        assertEquals("Data:text", data.getCell(7, 0).getValue());
        data.getCell(8, 0).setValue("=NOSUCHFN(1)");
        // A name that was never registered gives the #NAME? error value rather than an exception.
        assertEquals("#NAME?", ((ErrorValue) data.getCell(8, 0).getValue()).getErrorString());

        // The unclosed parenthesis is refused when the value is set, not when the cell is read.
        assertThrows(InvalidFormulaException.class, () -> data.getCell(9, 0).setValue("=SUM(A1:A3"));
    }
}
