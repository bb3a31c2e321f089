package io.obrifen.model.sys.formula;

/** Context of a formula cache clear. */
public class FormulaClearContext {
}
