/*
 * Checks Converter's conversion of A1 text to Ref and back, column letters to 0-based numbers and
 * back, and splitting a reference list at a given separator.
 */
package io.obrifen.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConverterTest {

    @Test
    void a1AndRefRoundTrip() {
        Ref area = Converter.a1ToRef("B2:C4");
        // Ref takes left, top, right, bottom, so B2:C4 is columns 1..2 and rows 1..3.
        assertEquals(new Ref(1, 1, 2, 3), area);
        assertEquals("B2:C4", Converter.refToA1(area));
        // Lower-case input comes back in upper case.
        assertEquals("AB7", Converter.refToA1(Converter.a1ToRef("ab7")));
        assertEquals("AB", Converter.numToAbc(27));
        assertEquals(27, Converter.abcToNum("AB"));
    }

    @Test
    void toRefsSplitsAtTheSeparatorAsGiven() {
        assertEquals(List.of(new Ref(0, 0, 0, 0), new Ref(1, 1, 2, 3)), Converter.toRefs("A1|B2:C4", "|"));
    }
}
