package io.obrifen.json;

/** A JSON array: a list whose toJSONString writes its elements as JSON. */
public class JSONArray<E> extends org.json.simple.JSONArray {
    private static final long serialVersionUID = 1L;
}
