/*
 * Checks that parseNumberInput reads a number written with the locale's decimal comma as {NUMBER,
 * value}, and returns text it cannot parse together with a null type.
 */
package io.obrifen.model.impl.sys;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import io.obrifen.model.SCell;
import io.obrifen.model.sys.input.NumberInputMask;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class NumberInputMaskImplTest {

    @Test
    void commaDecimalLocale() {
        NumberInputMask mask = new NumberInputMaskImpl();
        assertArrayEquals(new Object[] {SCell.CellType.NUMBER, 1234.5}, mask.parseNumberInput("1234,5", Locale.GERMANY));
        assertArrayEquals(new Object[] {"12a", null}, mask.parseNumberInput("12a", Locale.GERMANY));
    }
}
