/*
 * Checks ErrorValue's lookup by byte code and that Java serialization gives back the one shared
 * instance for each error.
 */
package io.obrifen.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class ErrorValueTest {

    @Test
    void codesMatchErrorStrings() {
        // the codes the engine part maps error strings to
        String[] s = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A", "#SPILL!", "#CALC!"};
        // Parallel to s: each code must give the error string at the same index, and a byte with
        // no error, such as 1, throws IllegalArgumentException.
        byte[] c = {0, 7, 15, 23, 29, 36, 42, 43, 44};
        for (int i = 0; i < c.length; i++) {
            assertEquals(s[i], ErrorValue.valueOf(c[i]).getErrorString());
        }
        assertThrows(IllegalArgumentException.class, () -> ErrorValue.valueOf((byte) 1));
    }

    @Test
    void deserializedValueIsTheSharedInstance() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
            out.writeObject(ErrorValue.valueOf((byte) 23));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
            // assertSame, not assertEquals: readObject must resolve to the very instance valueOf
            // hands out, so identity comparisons of error values still hold after a round trip.
            assertSame(ErrorValue.valueOf((byte) 23), in.readObject());
        }
    }
}
