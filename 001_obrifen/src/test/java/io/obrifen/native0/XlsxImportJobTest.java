/*
 * Builds the same workbook through Apache POI in both xlsx and xls form, imports it with the
 * importer from ExcelImportFactory, and checks sheets, values, the formula and its result, bold
 * font, note, defined name and hidden column. For xlsx it also checks the table, the conditional
 * format and sheet protection. Xlsx is read from a file, a stream and a URL, and the book type
 * follows the given name or the content. A reordered workbook keeps protection on the right sheet,
 * and bytes that are not a workbook give an IOException.
 */
package io.obrifen.native0;

import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.model.SBook;
import io.obrifen.model.SCell;
import io.obrifen.model.SConditionalFormatting;
import io.obrifen.model.SConditionalFormattingRule;
import io.obrifen.model.SFont;
import io.obrifen.model.SSheet;
import io.obrifen.model.STable;
import io.obrifen.range.SImporter;
import io.obrifen.range.impl.imexp.AbstractImporter;
import io.obrifen.range.impl.imexp.ExcelImportFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.ComparisonOperator;
import org.apache.poi.ss.usermodel.ConditionalFormattingRule;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.SheetConditionalFormatting;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XlsxImportJobTest {

    /** Sheet "Data" (protected, column G hidden): table Fruit over A1:B3, D1 =SUM(B2:B3), A1 bold, a note on A2, B2:B3 > 5 in bold; sheet "Notes". */
    static byte[] write(Workbook wb) throws IOException {
        Sheet s = wb.createSheet("Data");
        // Row 0 is the header; later rows hold a name and a quantity, 4 and 6.
        Object[][] rows = {{"Item", "Qty"}, {"pear", 4.0}, {"plum", 6.0}};
        for (int r = 0; r < rows.length; r++) {
            Row row = s.createRow(r);
            row.createCell(0).setCellValue((String) rows[r][0]);
            // Only the header row's second column is text; the rest are cast to Double.
            if (r == 0) row.createCell(1).setCellValue((String) rows[r][1]);
            else row.createCell(1).setCellValue((Double) rows[r][1]);
        }
        s.getRow(0).createCell(3).setCellFormula("SUM(B2:B3)");
        CellStyle bold = wb.createCellStyle();
        Font font = wb.createFont();
        font.setBold(true);
        bold.setFont(font);
        s.getRow(0).getCell(0).setCellStyle(bold);
        // The note sits at a default anchor; only its text and author are checked.
        Comment note = s.createDrawingPatriarch().createCellComment(wb.getCreationHelper().createClientAnchor());
        note.setString(wb.getCreationHelper().createRichTextString("ripe"));
        note.setAuthor("ann");
        s.getRow(1).getCell(0).setCellComment(note);
        SheetConditionalFormatting scf = s.getSheetConditionalFormatting();
        ConditionalFormattingRule rule = scf.createConditionalFormattingRule(ComparisonOperator.GT, "5");
        // POI's arguments are italic then bold, so the rule sets bold only, which the import reads
        // as the rule's extra style.
        rule.createFontFormatting().setFontStyle(false, true);
        scf.addConditionalFormatting(new CellRangeAddress[]{CellRangeAddress.valueOf("B2:B3")}, rule);
        // Tables are only built for xlsx, so the shared checks leave them out.
        if (wb instanceof XSSFWorkbook) {
            ((XSSFSheet) s).createTable(new AreaReference("A1:B3", wb.getSpreadsheetVersion())).setName("Fruit");
        }
        Name rate = wb.createName();
        rate.setNameName("Rate");
        rate.setRefersToFormula("Data!$B$2");
        // Protected with a password; only the protected flag is checked after import.
        s.protectSheet("pw");
        // Index 6 is column G.
        s.setColumnHidden(6, true);
        wb.createSheet("Notes").createRow(0).createCell(0).setCellValue("hello");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        wb.write(os);
        return os.toByteArray();
    }

    /** What both formats carry: sheets, values, the formula and its result, the style, the note and the name. */
    static SSheet assertCells(SBook book, String type) {
        // The importer records the format under BOOK_TYPE_KEY.
        assertEquals(type, book.getAttribute(AbstractImporter.BOOK_TYPE_KEY));
        assertEquals(2, book.getNumOfSheet());
        assertEquals("hello", book.getSheetByName("Notes").getCell(0, 0).getStringValue());
        SSheet s = book.getSheet(0);
        assertEquals("Item", s.getCell(0, 0).getStringValue());
        // B3, the plum quantity.
        assertEquals(6.0, s.getCell(2, 1).getNumberValue());
        SCell sum = s.getCell(0, 3);
        assertEquals(SCell.CellType.FORMULA, sum.getType());
        assertEquals("SUM(B2:B3)", sum.getFormulaValue());
        // The cached result of 4 plus 6.
        assertEquals(10.0, sum.getValue());
        assertEquals(SFont.Boldweight.BOLD, s.getCell(0, 0).getCellStyle().getFont().getBoldweight());
        // A2 shows the default weight, so bold does not spread from A1.
        assertEquals(SFont.Boldweight.NORMAL, s.getCell(1, 0).getCellStyle().getFont().getBoldweight());
        assertEquals("ripe", s.getCell(1, 0).getComment().getText());
        assertEquals("ann", s.getCell(1, 0).getComment().getAuthor());
        assertEquals("Data!$B$2", book.getNameByName("Rate").getRefersToFormula());
        assertTrue(s.getColumn(6).isHidden());
        // F, next to the hidden G, stays visible.
        assertFalse(s.getColumn(5).isHidden());
        return s;
    }

    @Test
    void importsXlsxFromFileStreamAndUrlAndXlsThroughItsOwnPath(@TempDir File dir) throws Exception {
        // One importer serves every case below, both formats included.
        SImporter importer = new ExcelImportFactory().createImporter();
        byte[] xlsx = write(new XSSFWorkbook());
        File file = new File(dir, "book.xlsx");
        Files.write(file.toPath(), xlsx);
        // The same bytes read as a file, a stream and a URL must each give the same book.
        for (SBook book : List.of(importer.imports(file, "book"), importer.imports(new ByteArrayInputStream(xlsx), "book"),
                importer.imports(file.toURI().toURL(), "book"))) {
            SSheet s = assertCells(book, "xlsx");
            STable table = s.getTables().get(0);
            assertEquals("Fruit", table.getName());
            assertEquals("A1:B3", table.getAllRegion().getRegion().getReferenceString());
            assertEquals("Item", table.getColumnAt(0).getName());
            assertEquals("Qty", table.getColumnAt(1).getName());
            SConditionalFormatting cf = s.getConditionalFormattings().get(0);
            assertEquals("B2:B3", cf.getRegions().get(0).getReferenceString());
            SConditionalFormattingRule rule = cf.getRules().get(0);
            assertEquals(SConditionalFormattingRule.RuleType.CELL_IS, rule.getType());
            assertEquals(SConditionalFormattingRule.RuleOperator.GREATER_THAN, rule.getOperator());
            assertEquals("5", rule.getFormula1());
            assertEquals(SFont.Boldweight.BOLD, rule.getExtraStyle().getFont().getBoldweight());
            assertTrue(s.isProtected());
            assertFalse(book.getSheet(1).isProtected());
        }
        // The protected sheet moved behind the other keeps its protection: its part is still sheet1.xml.
        XSSFWorkbook moved = new XSSFWorkbook(new ByteArrayInputStream(xlsx));
        moved.setSheetOrder("Notes", 0);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        moved.write(os);
        SBook reordered = importer.imports(new ByteArrayInputStream(os.toByteArray()), "book");
        assertTrue(reordered.getSheetByName("Data").isProtected());
        assertFalse(reordered.getSheetByName("Notes").isProtected());

        // The same xlsx bytes, but the name's extension makes the type xlsm.
        assertEquals("xlsm", importer.imports(new ByteArrayInputStream(xlsx), "macros.xlsm").getAttribute(AbstractImporter.BOOK_TYPE_KEY));

        byte[] xls = write(new HSSFWorkbook());
        // An upper-case extension is still recognised.
        File xlsFile = new File(dir, "old.XLS");
        Files.write(xlsFile.toPath(), xls);
        assertCells(importer.imports(xlsFile, "old"), "xls");
        // With no extension in the name, the stream is still typed xls, so here the content
        // decides.
        assertCells(importer.imports(new ByteArrayInputStream(xls), "old"), "xls");

        // Plain text under an .xlsx name fails with IOException.
        assertThrows(IOException.class, () -> importer.imports(new ByteArrayInputStream("no sheet here".getBytes()), "x.xlsx"));
    }
}
