/*
 * Checks that JSONParser builds the package's own JSONObject and JSONArray at every nesting level,
 * reads integers as Long, and returns an array for a top-level [] input.
 */
package io.obrifen.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class JSONParserTest {

    @Test
    void buildsOwnContainers() throws Exception {
        JSONObject<?, ?> root = (JSONObject<?, ?>) new JSONParser().parse(new StringReader("{\"a\":[1,{\"b\":\"x\"}]}"));
        JSONArray<?> a = assertInstanceOf(JSONArray.class, root.get("a"));
        // 1L, not 1: integer literals come back as Long.
        assertEquals(1L, a.get(0));
        assertEquals("x", assertInstanceOf(JSONObject.class, a.get(1)).get("b"));
        assertInstanceOf(JSONArray.class, new JSONParser().parse(new StringReader("[]")));
    }
}
