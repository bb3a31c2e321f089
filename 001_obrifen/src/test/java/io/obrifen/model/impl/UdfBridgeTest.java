/*
 * Registers user functions through UdfBridge and calls them from formulas in a fresh sheet. It
 * checks which evaluation type each argument kind arrives as, and which cell value each returned
 * type becomes, including an unsupported type and a thrown exception.
 */
package io.obrifen.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.obrifen.model.ErrorValue;
import io.obrifen.model.SBooks;
import io.obrifen.model.SCell;
import io.obrifen.model.SSheet;
import io.obrifen.native0.UdfBridge;
import io.obrifen.range.formula.BlankEval;
import io.obrifen.range.formula.BoolEval;
import io.obrifen.range.formula.ErrorEval;
import io.obrifen.range.formula.NumberEval;
import io.obrifen.range.formula.StringEval;
import io.obrifen.range.formula.TwoDEval;
import io.obrifen.range.formula.ValueEval;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** How a user function's arguments arrive and how its result is written back, through formulas of a book. */
class UdfBridgeTest {
    private final SSheet sheet = SBooks.createBook("udf").createSheet("S");

    /**
     * Writes the text into A10 (row 9, column 0), where a leading equals sign makes it a formula,
     * and returns the cell's computed value.
     */
    private Object eval(String formula) {
        SCell cell = sheet.getCell(9, 0);
        cell.setValue(formula);
        return cell.getValue();
    }

    /**
     * Gives each value a one-letter type prefix; anything else must be a two-dimensional area,
     * printed as height x width followed by its cells row by row, e.g. A1:B2 as 2x2[...].
     */
    private static String describe(ValueEval v) {
        if (v instanceof NumberEval) return "n" + ((NumberEval) v).getNumberValue();
        if (v instanceof StringEval) return "s" + ((StringEval) v).getStringValue();
        if (v instanceof BoolEval) return "b" + ((BoolEval) v).getStringValue();
        if (v instanceof ErrorEval) return "e" + ((ErrorEval) v).getErrorString();
        if (v instanceof BlankEval) return "blank";
        TwoDEval area = (TwoDEval) v;
        List<String> cells = new ArrayList<>();
        for (int r = 0; r < area.getHeight(); r++) {
            for (int c = 0; c < area.getWidth(); c++) cells.add(describe(area.getValue(r, c)));
        }
        return area.getHeight() + "x" + area.getWidth() + cells;
    }

    @Test
    void argumentsArriveAsValueEvals() {
        // Registered in lower case yet called as KINDS, so the test relies on the lookup ignoring
        // case.
        UdfBridge.register("kinds", (args, ec) -> {
            List<String> out = new ArrayList<>();
            for (ValueEval a : args) out.add(describe(a));
            return new StringEval(String.join(" ", out));
        });
        // A1 holds 1.5, B1 "t", A2 FALSE and B2 a division error; C5 stays empty and so arrives as
        // blank.
        sheet.getCell(0, 0).setValue(1.5);
        sheet.getCell(0, 1).setValue("t");
        sheet.getCell(1, 0).setValue(false);
        sheet.getCell(1, 1).setValue("=1/0");
        assertEquals("n2.0 sx bTRUE e#N/A blank 2x2[n1.5, st, bFALSE, e#DIV/0!]",
                eval("=KINDS(2,\"x\",TRUE,NA(),C5,A1:B2)"));
    }

    @Test
    void resultsAreWrittenBackWithTheirType() {
        // One-slot holder that the lambda reads, so the loop can change the result between calls.
        ValueEval[] result = new ValueEval[1];
        UdfBridge.register("Give", (args, ec) -> result[0]);
        // Each pair is the value GIVE returns and the cell value expected from it; a blank comes
        // back as 0.0 and a NaN number as an error.
        Object[][] cases = {
                {new StringEval("q\"uote"), "q\"uote"}, {new BoolEval(true), true},
                {BlankEval.INSTANCE, 0.0}, {ErrorEval.NA, ErrorValue.valueOf((byte) 42)},
                {new NumberEval(Double.NaN), ErrorValue.valueOf((byte) 36)},
                // a kind of value the engine cannot take
                {new ValueEval() { }, ErrorValue.valueOf((byte) 15)},
        };
        for (Object[] c : cases) {
            result[0] = (ValueEval) c[0];
            assertEquals(c[1], eval("=GIVE()"), String.valueOf(c[0]));
        }
        // A function that throws yields the same error value as an unsupported result kind.
        UdfBridge.register("FAIL", (args, ec) -> {
            throw new IllegalStateException("boom");
        });
        assertEquals(ErrorValue.valueOf((byte) 15), eval("=FAIL()"));
    }
}
