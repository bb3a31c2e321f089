package io.obrifen.json;

/** JSON text helpers; escape and toJSONString(Object) come from json-simple. */
public class JSONValue extends org.json.simple.JSONValue {
}
