/*
 * Checks FormulaLocaleNormalizer's translation between a locale's argument separator and decimal
 * comma and the canonical comma and period. toCanonical turns ; into , and a decimal comma into a
 * period, and toLocale does the reverse. Locales with a period decimal, and null, get the same
 * String instance back.
 */
package io.obrifen.model.impl.sys.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class FormulaLocaleNormalizerTest {

    @Test
    void commaDecimalLocaleBecomesCanonical() {
        assertEquals("SUMME(A1:A3,1.5,B1)", FormulaLocaleNormalizer.toCanonical("SUMME(A1:A3;1,5;B1)", Locale.GERMANY));
    }

    @Test
    void literalsAndBracketsStayVerbatim() {
        // "" inside a literal does not end it; nested brackets stay whole
        assertEquals("IF(A1,\"a\"\";1,5\",[x[y;1,5]z;w])",
            FormulaLocaleNormalizer.toCanonical("IF(A1;\"a\"\";1,5\";[x[y;1,5]z;w])", Locale.FRANCE));
    }

    @Test
    void onlyDecimalPointBetweenDigitsIsTranslated() {
        // Only 1.25, with digits on both sides, becomes 1,25; the dots in O.Hours and A.x and the
        // trailing 2. stay as they are.
        assertEquals("ROUND(O.Hours;1,25);A.x;2.", FormulaLocaleNormalizer.toLocale("ROUND(O.Hours,1.25),A.x,2.", Locale.GERMANY));
    }

    @Test
    void periodDecimalAndNullLocalesAreUntouched() {
        String f = "SUM(1;2,5)";
        // assertSame: nothing is copied when there is nothing to change, even though 2,5 would be
        // a decimal in a comma locale.
        assertSame(f, FormulaLocaleNormalizer.toCanonical(f, Locale.US));
        assertSame(f, FormulaLocaleNormalizer.toCanonical(f, null));
        assertSame(f, FormulaLocaleNormalizer.toLocale(f, Locale.UK));
    }
}
