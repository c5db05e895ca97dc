/*
 * Compiles a formula string once into nested Expr lambdas, which can then be evaluated many times
 * against different variable maps. compile builds a throwaway parser whose text and cursor are
 * shared by a chain of recursive-descent methods, one per precedence level: sums, products, signs,
 * powers, then numbers, groups, variables and calls. Syntax errors, unknown functions and wrong
 * argument counts throw IllegalArgumentException during compile; only unknown variables fail
 * during eval.
 */
package me.CYDENEX.TreeChop.intern;

import java.util.Map;
import java.util.Set;

/**
 * Small expression parser. Compile once to an {@link Expr} and re-compile only
 * if the formula changes.
 *
 * Operators: + - * / % ^ ( parentheses, unary minus and plus
 * Variables come from the map passed to {@link Expr#eval(Map)}; an unknown
 * variable throws at evaluation time.
 *   eg.  "10 * X + MAX * 5"
 *   eg.  "20 * X"
 * Functions: min(a,b) max(a,b) round(x) floor(x) ceil(x) sqrt(x) abs(x)
 */
public final class ExpressionEval
{
    /**
     * Each eval call walks the whole lambda tree again and looks variables up in the given map
     * every time.
     */
    @FunctionalInterface
    public interface Expr
    {
        double eval(Map<String, Double> vars);
    }

    /**
     * The cursor is shared by all parse methods, and each advances it past what it consumed, so an
     * instance serves exactly one compile.
     */
    private final String s;
    private int pos;

    private ExpressionEval(String s)
    {
        this.s = s;
    }

    /**
     * Requires that only spaces remain after the expression: "2 3" parses the 2, then throws
     * "Unexpected '3' at 2". An empty formula fails in parsePrimary, because peek returns '\0'.
     */
    public static Expr compile(String formula)
    {
        ExpressionEval p = new ExpressionEval(formula);
        Expr e = p.parseExpr();
        p.skipWs();
        if (p.pos < p.s.length())
            throw new IllegalArgumentException("Unexpected '" + p.s.charAt(p.pos) + "' at " + p.pos);
        return e;
    }

    // ---- grammar: expr := term (('+'|'-') term)* | term := unary (('*'|'/'|'%') unary)* ----

    private Expr parseExpr()
    {
        // Builds a left-associative chain: "10 - 3 - 2" becomes (10 - 3) - 2 = 5, not 11.
        Expr left = parseTerm();
        while (true)
        {
            skipWs();
            char c = peek();
            if (c == '+')
            {
                pos++;
                Expr r = parseTerm();
                // The lambda needs an effectively final copy, because left is reassigned on the
                // next pass.
                Expr l = left;
                left = v -> l.eval(v) + r.eval(v);
            }
            else if (c == '-')
            {
                pos++;
                Expr r = parseTerm();
                Expr l = left;
                left = v -> l.eval(v) - r.eval(v);
            }
            else
                return left;
        }
    }

    private Expr parseTerm()
    {
        Expr left = parseUnary();
        while (true)
        {
            skipWs();
            char c = peek();
            if (c == '*')
            {
                pos++;
                Expr r = parseUnary();
                Expr l = left;
                left = v -> l.eval(v) * r.eval(v);
            }
            else if (c == '/')
            {
                pos++;
                Expr r = parseUnary();
                Expr l = left;
                // Plain double arithmetic, so a zero divisor gives Infinity or NaN instead of
                // throwing.
                left = v -> l.eval(v) / r.eval(v);
            }
            else if (c == '%')
            {
                pos++;
                Expr r = parseUnary();
                Expr l = left;
                left = v -> l.eval(v) % r.eval(v);
            }
            else
                return left;
        }
    }

    /**
     * Signs sit above powers, so "-2^2" is -(2^2) = -4; "--3" recurses twice to 3.
     */
    private Expr parseUnary()
    {
        skipWs();
        if (peek() == '-')
        {
            pos++;
            Expr operand = parseUnary();
            return v -> -operand.eval(v);
        }
        if (peek() == '+')
        {
            pos++;
            return parseUnary();
        }
        return parsePower();
    }

    // ---- grammar: power := primary ('^' unary)?  (right-assoc, binds tighter than unary minus) ----

    private Expr parsePower()
    {
        // The exponent goes through parseUnary, which returns here, so '^' is right-associative:
        // "2^3^2" is 2^9 = 512, and "2^-1" gives 0.5.
        Expr base = parsePrimary();
        skipWs();
        if (peek() == '^')
        {
            pos++;
            Expr exp = parseUnary();
            Expr b = base;
            return v -> Math.pow(b.eval(v), exp.eval(v));
        }
        return base;
    }

    private Expr parsePrimary()
    {
        skipWs();
        char c = peek();
        if (c == '(')
        {
            pos++;
            Expr e = parseExpr();
            expect(')');
            return e;
        }
        if (isDigit(c) || c == '.')
            return parseNumber();
        if (isAlpha(c))
            return parseIdentOrFunc();
        throw new IllegalArgumentException("Unexpected '" + c + "' at " + pos);
    }

    private Expr parseNumber()
    {
        int start = pos;
        // Digits and dots are taken greedily, so ".5" and "5." parse, while "1.2.3" or a lone "."
        // make Double.parseDouble throw NumberFormatException.
        while (isDigit(peek()) || peek() == '.')
            pos++;
        double d = Double.parseDouble(s.substring(start, pos));
        return v -> d;
    }

    private Expr parseIdentOrFunc()
    {
        int start = pos;
        while (isAlpha(peek()) || isDigit(peek()) || peek() == '_')
            pos++;
        String name = s.substring(start, pos);
        skipWs();
        // A name not followed by '(' is a variable; its lookup waits until eval and is
        // case-sensitive, so "x" misses a key "X".
        if (peek() != '(')
            return v ->
            {
                Double d = v.get(name);
                if (d == null)
                    throw new IllegalArgumentException("Unknown variable '" + name + "'");
                return d;
            };
        pos++; // '('
        Expr arg1 = parseExpr();
        Expr arg2 = null;
        skipWs();
        // At most two arguments are read; in "min(1,2,3)" the third ',' remains and expect(')')
        // throws.
        if (peek() == ',')
        {
            pos++;
            arg2 = parseExpr();
        }
        expect(')');
        return func(name, arg1, arg2);
    }

    private Expr func(String name, Expr a, Expr b)
    {
        // One-argument functions reject a second argument here, and min and max reject a missing
        // one through req, all at compile time.
        if (b != null && Set.of("round", "floor", "ceil", "sqrt", "abs").contains(name))
            throw new IllegalArgumentException("Function '" + name + "' takes 1 argument");
        return switch (name)
        {
            case "min" ->
            {
                Expr bb = req(b, name);
                yield v -> Math.min(a.eval(v), bb.eval(v));
            }
            case "max" ->
            {
                Expr bb = req(b, name);
                yield v -> Math.max(a.eval(v), bb.eval(v));
            }
            // Math.round rounds halves upward: round(2.5) is 3, round(-2.5) is -2.
            case "round" -> (v -> (double) Math.round(a.eval(v)));
            case "floor" -> (v -> Math.floor(a.eval(v)));
            case "ceil" -> (v -> Math.ceil(a.eval(v)));
            case "sqrt" -> (v -> Math.sqrt(a.eval(v)));
            case "abs" -> (v -> Math.abs(a.eval(v)));
            default -> throw new IllegalArgumentException("Unknown function '" + name + "'");
        };
    }

    private Expr req(Expr b, String name)
    {
        if (b == null)
            throw new IllegalArgumentException("Function '" + name + "' needs 2 arguments");
        return b;
    }

    private void expect(char c)
    {
        skipWs();
        if (peek() != c)
            throw new IllegalArgumentException("Expected '" + c + "' at " + pos);
        pos++;
    }

    private void skipWs()
    {
        // Only ' ' is skipped; a tab reaches parsePrimary and throws.
        while (pos < s.length() && s.charAt(pos) == ' ')
            pos++;
    }

    private char peek()
    {
        // '\0' past the end matches no operator, digit or letter, so every loop stops there.
        return pos < s.length() ? s.charAt(pos) : '\0';
    }

    private static boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }

    private static boolean isAlpha(char c)
    {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
