package io.obrifen.model.sys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.obrifen.model.impl.sys.CalendarUtilImpl;
import io.obrifen.model.impl.sys.formula.FormulaEngineImpl;
import io.obrifen.model.sys.formula.FormulaEngine;

/** Supplies the formula engine and the calendar util. */
public class EngineFactory {
    private static final Logger _logger = LoggerFactory.getLogger(EngineFactory.class);
    private static final String RUST_ENGINE = "io.obrifen.native0.FormulaEngineRust";
    private static final EngineFactory _instance = new EngineFactory();

    private final CalendarUtil _calendarUtil = new CalendarUtilImpl();
    // The engine keeps no per-call state, so one instance serves every caller.
    private volatile FormulaEngine _formulaEngine;

    private EngineFactory() {
    }

    public static EngineFactory getInstance() {
        return _instance;
    }

    /** The native-backed engine when the engine part is on the classpath, otherwise the plain one. */
    public FormulaEngine createFormulaEngine() {
        FormulaEngine fe = _formulaEngine;
        if (fe == null) {
            synchronized (this) {
                fe = _formulaEngine;
                if (fe == null) {
                    _formulaEngine = fe = loadFormulaEngine();
                }
            }
        }
        return fe;
    }

    private static FormulaEngine loadFormulaEngine() {
        try {
            // Looked up by name: this part must not depend on the engine part at compile time.
            return (FormulaEngine) Class.forName(RUST_ENGINE).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            _logger.debug("{} not available, using the plain formula engine", RUST_ENGINE);
            return new FormulaEngineImpl() {
            };
        }
    }

    public CalendarUtil getCalendarUtil() {
        return _calendarUtil;
    }
}
