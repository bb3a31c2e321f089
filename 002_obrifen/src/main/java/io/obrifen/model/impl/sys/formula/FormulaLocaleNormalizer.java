package io.obrifen.model.impl.sys.formula;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Pure-Java helper that translates a formula string between the user's
 * locale-specific argument/decimal separators and the canonical separators.
 *
 * <p>The canonical form is English-shaped: comma as the argument separator
 * and period as the decimal point (e.g. {@code =SUMME(A1:A3;B1)} in German
 * locale becomes {@code =SUMME(A1:A3,B1)}).</p>
 *
 * <p>The translation is literal-aware: characters inside string literals
 * (double-quoted) and structural ref brackets ({@code [Sheet!A1]}) are
 * preserved verbatim. A decimal point is only translated when it sits
 * between two digits — so identifier punctuation such as {@code O.Hours}
 * or {@code A.1234} is left untouched.</p>
 *
 * <p>Short-circuits to a no-op when the locale uses a period decimal and a
 * comma argument separator, since those already match the canonical form.</p>
 */
public final class FormulaLocaleNormalizer {

    private FormulaLocaleNormalizer() {}

    /**
     * Returns {@code true} when {@code locale} uses a different separator
     * scheme than the canonical English-shape form. Used to keep the
     * no-translation fast path off-cost.
     */
    public static boolean needsTranslation(Locale locale) {
        // A null locale counts as canonical, so both conversions return the formula unchanged.
        if (locale == null) return false;
        char dec = decimalSeparator(locale);
        // Only the decimal separator decides this. The argument separator is derived from it, so a
        // period-decimal locale never needs translation.
        return dec != '.';
    }

    /**
     * Convert a formula string from the given locale's separator scheme to
     * the canonical English-shape form (comma argument, period decimal).
     * Returns {@code formula} unchanged when the locale already matches the
     * canonical scheme — callers can call this unconditionally.
     */
    public static String toCanonical(String formula, Locale locale) {
        if (formula == null || formula.isEmpty()) return formula;
        if (!needsTranslation(locale)) return formula;
        char argSep = argSeparator(locale);
        char dec = decimalSeparator(locale);
        // already canonical
        if (dec == '.' && argSep == ',') return formula;
        StringBuilder out = new StringBuilder(formula.length());
        int n = formula.length();
        boolean inString = false;
        int bracketDepth = 0;
        // This is a single pass. String literals and bracketed refs are copied verbatim, and every
        // other character is mapped one at a time.
        for (int i = 0; i < n; i++) {
            char c = formula.charAt(i);
            if (inString) {
                out.append(c);
                if (c == '"') {
                    // escaped quote ""
                    if (i + 1 < n && formula.charAt(i + 1) == '"') {
                        out.append('"');
                        // Skip the second quote so it does not end the literal; "a""b" stays one
                        // literal.
                        i++;
                    } else {
                        inString = false;
                    }
                }
                continue;
            }
            // Brackets nest, so text like [x[y]z] stays verbatim until the depth returns to zero.
            if (bracketDepth > 0) {
                out.append(c);
                if (c == '[') bracketDepth++;
                else if (c == ']') bracketDepth--;
                continue;
            }
            if (c == '"') {
                inString = true;
                out.append(c);
            } else if (c == '[') {
                bracketDepth++;
                out.append(c);
            } else if (c == argSep) {
                out.append(',');
            } else if (c == dec && isBetweenDigits(formula, i)) {
                out.append('.');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Convert a formula string from the canonical English-shape form to
     * the given locale's separator scheme (comma → arg separator, period →
     * decimal point between digits). Inverse of {@link #toCanonical}.
     */
    public static String toLocale(String formula, Locale locale) {
        if (formula == null || formula.isEmpty()) return formula;
        if (!needsTranslation(locale)) return formula;
        char argSep = argSeparator(locale);
        char dec = decimalSeparator(locale);
        if (dec == '.' && argSep == ',') return formula;
        StringBuilder out = new StringBuilder(formula.length());
        int n = formula.length();
        boolean inString = false;
        int bracketDepth = 0;
        for (int i = 0; i < n; i++) {
            char c = formula.charAt(i);
            if (inString) {
                out.append(c);
                if (c == '"') {
                    if (i + 1 < n && formula.charAt(i + 1) == '"') {
                        out.append('"');
                        i++;
                    } else {
                        inString = false;
                    }
                }
                continue;
            }
            if (bracketDepth > 0) {
                out.append(c);
                if (c == '[') bracketDepth++;
                else if (c == ']') bracketDepth--;
                continue;
            }
            if (c == '"') {
                inString = true;
                out.append(c);
            } else if (c == '[') {
                bracketDepth++;
                out.append(c);
            } else if (c == ',') {
                out.append(argSep);
            } else if (c == '.' && isBetweenDigits(formula, i)) {
                out.append(dec);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static boolean isBetweenDigits(String s, int i) {
        // A separator at either end of the string lacks a neighbour on that side, so it is never
        // translated.
        if (i <= 0 || i + 1 >= s.length()) return false;
        char prev = s.charAt(i - 1);
        char next = s.charAt(i + 1);
        return prev >= '0' && prev <= '9' && next >= '0' && next <= '9';
    }

    private static char argSeparator(Locale locale) {
        // Comma-decimal locales use ';' between arguments; any other decimal separator keeps ','.
        return decimalSeparator(locale) == ',' ? ';' : ',';
    }

    private static char decimalSeparator(Locale locale) {
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(locale);
        return sym.getDecimalSeparator();
    }
}
