package me.CYDENEX.TreeChop.core;

import java.util.Map;

import me.CYDENEX.TreeChop.intern.ExpressionEval;

/**
 * Hardness from the configured formula, with the variables logs, chop and height.
 */
public final class FormulaHardness implements Hardness {

    private final ExpressionEval.Expr expr;

    /** Throws on a formula that does not parse or names an unknown variable. */
    public FormulaHardness(String formula) {
        this.expr = ExpressionEval.compile(formula);
        // Unknown variables only fail when evaluated, so one trial run catches them here.
        total(1, 1, 1);
    }

    @Override
    public int total(int logs, int chop, int height) {
        // Rounded down: "logs * 0.8" with 9 logs gives 7.
        return (int) Math.floor(expr.eval(Map.of("logs", (double) logs, "chop", (double) chop,
                "height", (double) height)));
    }
}
