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
        assertEquals("#,##0.00", RustFormatBridge.builtinFormat(4));
    }

    @Test
    void sectionsPickTheTextAndTheColour() {
        assertEquals("(1,234.50)", RustFormatBridge.formatNumber(-1234.5, "#,##0.00;(#,##0.00)"));
        assertEquals("zero", RustFormatBridge.formatNumber(0, "0;-0;\"zero\""));
        assertEquals("{\"text\":\"5\",\"color\":\"#0000FF\"}", RustFormatBridge.formatNumberWithColor(5, "[Blue]0;[Red]-0"));
        assertEquals("{\"text\":\"7\",\"color\":null}", RustFormatBridge.formatNumberWithColor(7, "0"));
        // A date serial keeps its date text when the section carries a colour.
        assertEquals("{\"text\":\"2024-01-01 12:00\",\"color\":\"#0000FF\"}",
                RustFormatBridge.formatNumberWithColor(45292.5, "[Blue]yyyy-mm-dd hh:mm"));
        assertEquals("t:abc", RustFormatBridge.formatText("abc", "0;-0;0;\"t:\"@"));
        assertEquals("abc", RustFormatBridge.formatText("abc", "0.00"));
    }
}
