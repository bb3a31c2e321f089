/*
 * Makes parse(Reader) return this package's JSONObject and JSONArray types for every nested object
 * and array, by passing a shared container factory to json-simple's parse.
 */
package io.obrifen.json;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.ParseException;

/** A JSON parser whose objects and arrays are {@link JSONObject} and {@link JSONArray}. */
public class JSONParser extends org.json.simple.parser.JSONParser {
    /**
     * The factory holds no state, so one static instance serves every parser.
     */
    private static final ContainerFactory FACTORY = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new JSONObject<Object, Object>();
        }
        @Override
        public List creatArrayContainer() {
            return new JSONArray<Object>();
        }
    };

    /**
     * Only this Reader overload is redirected to the factory here.
     */
    @Override
    public Object parse(Reader in) throws IOException, ParseException {
        return parse(in, FACTORY);
    }
}
