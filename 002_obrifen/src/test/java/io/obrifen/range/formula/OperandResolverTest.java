/*
 * Checks that getSingleValue returns a one-cell area's value whatever row and column it is read
 * from.
 */
package io.obrifen.range.formula;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class OperandResolverTest {

    @Test
    void oneCellAreaGivesItsValueFromAnyPosition() throws EvaluationException {
        NumberEval value = new NumberEval(7);
        // C3:C3, read at offset (0, 0) only
        AreaEval c3 = (AreaEval) Proxy.newProxyInstance(AreaEval.class.getClassLoader(), new Class<?>[]{AreaEval.class},
                (proxy, m, a) -> m.getName().startsWith("is") ? (Object) true
                        : m.getName().equals("getRelativeValue") ? ((int) a[0] == 0 && (int) a[1] == 0 ? value : null)
                        : (Object) 2);
        // Position 5, 7 lies outside the area, yet the single cell's value comes back.
        assertSame(value, OperandResolver.getSingleValue(c3, 5, 7));
    }
}
