/*
 * Checks RustFormatBridge on a grouped number, a date serial, a two-section format whose negative
 * part returns its colour as JSON, a text format, and a built-in format index.
 */
package io.obrifen.native0;

import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.model.impl.sys.RustFormatBridge;

import org.junit.jupiter.api.Test;

class NumberFormatTest {

    @Test
    void formatsNumbersDatesTextAndBuiltins() {
        assertEquals("1,234.50", RustFormatBridge.formatNumber(1234.5, "#,##0.00"));
        assertEquals("2024-01-01", RustFormatBridge.formatNumber(45292, "yyyy-mm-dd"));
        assertEquals("{\"text\":\"-5.00\",\"color\":\"#FF0000\"}", RustFormatBridge.formatNumberWithColor(-5, "0.00;[Red]-0.00"));
        assertEquals("<abc>", RustFormatBridge.formatText("abc", "\"<\"@\">\""));
        assertEquals("m/d/yy", RustFormatBridge.builtinFormat(14));
    }
}
