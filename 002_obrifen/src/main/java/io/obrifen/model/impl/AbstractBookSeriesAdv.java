package io.obrifen.model.impl;

import io.obrifen.model.SBookSeries;
import io.obrifen.model.sys.dependency.DependencyTable;

import java.io.Serializable;

/** Base of the book series: books that refer to each other share one dependency table. */
public abstract class AbstractBookSeriesAdv implements SBookSeries, Serializable {
    private static final long serialVersionUID = 1L;

    public abstract DependencyTable getDependencyTable();
}
