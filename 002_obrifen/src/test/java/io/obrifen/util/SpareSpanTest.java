/*
 * Checks that SpareSpan's start and end cover every span added.
 */
package io.obrifen.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SpareSpanTest {

    @Test
    void overallBoundsCoverAllSpans() {
        SpareSpan spans = new SpareSpan();
        spans.addSpan(2, 3);
        // addSpan takes a start and a length: 2 for 3 and 8 for 2, so the end is 8 + 2 = 10.
        spans.addSpan(8, 2);
        assertEquals(2, spans.getStart());
        assertEquals(10, spans.getEnd());
    }
}
