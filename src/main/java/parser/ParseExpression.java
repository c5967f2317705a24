/*
 * Builds an expression tree from the token stream by recursive descent, one method per grammar
 * level, from or and and down through not, predicates, additive and multiplicative operators, sign
 * and primary values. Two flags travel down the grammar levels: WithAggFun lets aggregate names
 * parse as functions, and WithSubselect enables exists, any, all and nested select, which
 * ParseQueryExpr parses. The binary-operator levels read one token past their operand to find
 * their operator and push it back when it is not theirs, except parse, which leaves that token
 * consumed. parseAgg is a separate entry that also sets an aggregate's result type.
 */
package parser;

import java.util.LinkedList;
import java.util.Vector;

import mivalia.PhysicalTreeNode;
import mivalia.Utility_2;

import lexer.Tokenizer;

import phrase.AggregFunction;
import phrase.AllExp;
import phrase.AndExp;
import phrase.AnyExp;
import phrase.AvgDistinctFunction;
import phrase.AvgFunction;
import phrase.BetweenExp;
import phrase.BinOpExp;
import phrase.BoolConst;
import phrase.CountDistinctFunction;
import phrase.CountFunction;
import phrase.CountStarFunction;
import phrase.EqExp;
import phrase.ExistExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.InExp;
import phrase.IntConst;
import phrase.IntValOp;
import phrase.IsExp;
import phrase.IsNotExp;
import phrase.MaxFunction;
import phrase.MinFunction;
import phrase.NegExp;
import phrase.NotEqExp;
import phrase.NotExp;
import phrase.NullConst;
import phrase.OrExp;
import phrase.Phrase;
import phrase.PiuExp;
import phrase.SeqExp;
import phrase.StrConst;
import phrase.SumDistinctFunction;
import phrase.SumFunction;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.StringUtility;

import type.BoolType;
import type.IntType;
import type.StrType;

import windows.MyPrintWriter;

//  <Expression>::=  <Expression> or  <BooleanTerm>
//  |  <BooleanTerm>

//  <BooleanTerm>::= <BooleanTerm> and  <BooleanFactor>
//  |  <BooleanFactor>

//  <BooleanFactor>::=  not  <BooleanFactor>
//  | <Predicate>


//<Predicate>::=  <Expr>  <RelOp>  <Expr>
//  |  <Expr>  is  null
//  |  <Expr>  is  not  null
//  |  <Expr>  in ( <set> )
//  |  <Expr>  in (<SelectExpr>)
//  |  <Expr>  not  in (  <set>  )
//  |  <Expr>  not  in (  <SelectExpr>  )
//  |  <Expr>  between  <Expr>  and  <Expr>
//  |  exists  (  <SelectExpr>  )
//  |   <Expr>  = any (<SelectExpr>)
//  |  <Expr>  = all (<SelectExpr>)

// <Expression> is a general expression without subselect
// <Predicate> is a expression with subselect 

// <Expr> (Expr is an expression which contains aggregation functions)
//  <Expr>  " +"  <Term>
//  |  <Expr>  " -"  <Term>
//  |  <Term>

//  <Term>  "*"  <Factor>
//  |  <Term>  "/"  <Factor>
//  |  <Factor>

//  <Factor>"+"  <Primary>
//  |"-"  <Primary>
//  |<Primary>
//
//   <Primary> count (Expression)
//  | min(Expr)
//    | max(Expr)
//    | sum(Expr)
//    | avg(Expr)
//  |  "("<Expr>")"
//  |  <Value>
public class ParseExpression {

    /**
     * Instances hold no state; all parsing goes through the static methods.
     */
    public ParseExpression() {
    }

    /**
     * Parses a full boolean expression as a left-nested OrExp chain, so "a or b or c" becomes
     * OrExp(OrExp(a, b), c), and and binds tighter because each or operand is a whole
     * parseBooleanTerm. On return the token after the expression has been read and not pushed
     * back, so a caller that needs it, as parsePrimary does for ')', must push it back first.
     */
    public static Expression parse(Tokenizer tokens, boolean WithAggFun, boolean WithSubselect, MyPrintWriter output) throws Exception {
        Expression expr;

        expr = parseBooleanTerm(tokens, WithAggFun, WithSubselect, output);
        // The token read here is the one parseBooleanTerm pushed back after its last operand.
        int op = tokens.nextToken();
        while (op == -3 && tokens.sval.toLowerCase().equals("or")) {
            Expression operand = parseBooleanTerm(tokens, WithAggFun, WithSubselect, output);
            expr = new OrExp(expr, operand);
            op = tokens.nextToken();
        }
        return expr;
    }

    /**
     * Parses operands joined by and into a left-nested AndExp chain, so "a and b and c" becomes
     * AndExp(AndExp(a, b), c); the first token that is not and is pushed back so parse can test it
     * for or.
     */
    public static Expression parseBooleanTerm(Tokenizer tokens, boolean WithAggFun, boolean WithSubselect, MyPrintWriter output) throws Exception {
        Expression expr;
        expr = parseBooleanFactor(tokens, WithAggFun, WithSubselect, output);

        int op = tokens.nextToken();
        // An and that belongs to between never reaches this loop, because parseBetween consumes it
        // while parsing the bounds.
        while (op == -3 && tokens.sval.toLowerCase().equals("and")) {
            Expression operand = parseBooleanFactor(tokens, WithAggFun, WithSubselect, output);
            expr = new AndExp(expr, operand);
            op = tokens.nextToken();
        }
        tokens.pushBack();
        return expr;
    }

    /**
     * A leading not wraps the following predicate in NotExp; any other first token is pushed back
     * so parsePredicate starts from it. The operand after not is parsed as a predicate, not as
     * another boolean factor.
     */
    private static Expression parseBooleanFactor(Tokenizer tokens, boolean WithAggFun, boolean WithSubselect, MyPrintWriter output) throws Exception {
        Expression expr = null;
        int op1;
        op1 = tokens.nextToken();
        if (op1 == -3 && tokens.sval.toLowerCase().equals("not")) {
            expr = parsePredicate(tokens, WithAggFun, WithSubselect, output);
            expr = new NotExp(expr);
        } else {
            tokens.pushBack();
            expr = parsePredicate(tokens, WithAggFun, WithSubselect, output);
        }
        return expr;
    }

    /**
     * Parses terms joined by + or -, left to right: "a - b + c" becomes PiuExp(BinOpExp(-, a, b),
     * c). Because every operand is a full parseTerm, "a + b * c" gives PiuExp(a, BinOpExp(*, b,
     * c)). The first token that is neither sign is pushed back for the caller.
     */
    public static Expression parseExpr(Tokenizer tokens, boolean WithAggFun, boolean WithSubselect, MyPrintWriter out) throws Exception {
        Expression operand;
        Expression expr;
        String token;

        expr = parseTerm(tokens, WithAggFun, WithSubselect, out);
        int op = tokens.nextToken();
        token = tokens.sval;
        while (op == '+' || op == '-') {

            operand = parseTerm(tokens, WithAggFun, WithSubselect, out);
            if (op == '+') {
                expr = new PiuExp(expr, operand);
            } else {
                expr = new BinOpExp(IntValOp.mkIntValOp('-'), expr, operand);
            }
            op = tokens.nextToken();
        }
        tokens.pushBack();
        return expr;
    }

    /**
     * Same loop one level lower for * and /, whose operands are factors, so "a / b * c" becomes
     * BinOpExp(*, BinOpExp(/, a, b), c) and a sign may prefix each operand.
     */
    public static Expression parseTerm(Tokenizer tokens, boolean WithAggFun, boolean WithSubselect, MyPrintWriter out) throws Exception {
        Expression operand;
        Expression expr;
        String token;

        expr = parseFactor(tokens, WithAggFun, WithSubselect, out);
        int op = tokens.nextToken();
        token = tokens.sval;
        while (op == '*' || op == '/') {

            operand = parseFactor(tokens, WithAggFun, WithSubselect, out);
            if (op == '*') {
                expr = new BinOpExp(IntValOp.mkIntValOp('*'), expr, operand);
            } else {
                expr = new BinOpExp(IntValOp.mkIntValOp('/'), expr, operand);
            }
            op = tokens.nextToken();
        }
        tokens.pushBack();
        return expr;
    }

    /**
     * A leading - wraps the primary in NegExp and a leading + is dropped. Only one sign is
     * accepted, because the operand is parsed as a primary: in "- -x" the second - reaches the
     * error branch of parsePrimary.
     */
    private static Expression parseFactor(Tokenizer tokens, boolean WithAggFun, boolean WithSubselect, MyPrintWriter out) throws Exception {
        Expression expr = null;
        int op1;
        op1 = tokens.nextToken();
        if (op1 == '-' || op1 == '+') {
            if (op1 == '-') {
                expr = parsePrimary(tokens, WithAggFun, WithSubselect, out);
                expr = new NegExp(expr);
            } else {
                expr = parsePrimary(tokens, WithAggFun, WithSubselect, out);
            }
        } else {
            tokens.pushBack();
            expr = parsePrimary(tokens, WithAggFun, WithSubselect, out);
        }
        return expr;
    }

    /**
     * Parses one comparison or test. With WithSubselect an exists word goes straight to
     * parseExists; otherwise the left operand comes from parseExpr and the next token chooses the
     * form: =, < or > go to parseRelOp, the words is, in, not and between go to
     * parseIsInNotBetweenPredicate with that word still current, and anything else is pushed back
     * so the bare expression is returned unchanged.
     */
    private static Expression parsePredicate(Tokenizer tokens, boolean WithAggFun, boolean WithSubselect, MyPrintWriter output) throws Exception {
        Expression expr;
        int op;

        Phrase operand = null;
        String token = "";

        op = tokens.nextToken();
        if (op == -3) {
            token = tokens.sval.toLowerCase();
            if (WithSubselect && token.equals("exists")) {
                expr = parseExists(tokens, output);
                return expr;
            }
        }

        // Undoes the lookahead for every token other than exists, so parseExpr sees the first
        // token again.
        tokens.pushBack();
        expr = parseExpr(tokens, WithAggFun, WithSubselect, output);
        op = tokens.nextToken();
        if (op == '=' || op == '>' || op == '<') {
            expr = parseRelOp(expr, op, tokens, WithAggFun, WithSubselect, output);
        } else if (op == -3) {
            token = tokens.sval.toLowerCase();
            if (token.equals("is") || token.equals("in") || token.equals("not") || token.equals("between")) {
                expr = parseIsInNotBetweenPredicate(tokens, expr, WithAggFun, WithSubselect, output);
            } else {
                tokens.pushBack();
            }
        } else {
            tokens.pushBack();
        }
        return expr;
    }

    /**
     * Parses the smallest unit. A parenthesis opens a full boolean expression; a token of type 39
     * becomes StrConst from sval and type -2 becomes IntConst by truncating nval to int; word
     * tokens are checked in order as null, boolean values, aggregate names, then identifiers; any
     * other token is a syntax error.
     */
    private static Expression parsePrimary(Tokenizer tokens, boolean WithAggFun, boolean WithSubselect, MyPrintWriter output) throws Exception {
        Expression expr = null;
        String token = "";
        Vector seqExpr;

        seqExpr = new Vector();
        int op = tokens.nextToken();

        if (op == '(') {
            // parse returns with the token after the inner expression already read, so it is
            // pushed back before expect checks that it is ')'; in "(a or b)" the ')' read by parse
            // is restored and then matched.
            expr = parse(tokens, WithAggFun, WithSubselect, output);
            tokens.pushBack();
            Parser.expect(tokens, ')');

        } else if (op == 39) {
            expr = new StrConst(tokens.sval);
        } else if (op == -2) {
            expr = new IntConst((int) tokens.nval);
        } else if (op == -3) {
            token = tokens.sval.toLowerCase();
            if (token.equals("null")) {
                expr = new NullConst();
            } else if (StringUtility.isIn(token, KSQL.BOOLVALS)) {
                // Only the word true yields a true constant; every other member of KSQL.BOOLVALS
                // yields false.
                expr = new BoolConst(token.equals("true"));
            } else if (StringUtility.isIn(token, KSQL.AGGR_FUN) && WithAggFun) {
                if (token.equals("count")) {
                    expr = parseCount(tokens, output);
                } else if (token.equals("min")) {
                    expr = parseMin(tokens, output);
                } else if (token.equals("max")) {
                    expr = parseMax(tokens, output);
                } else if (token.equals("sum")) {
                    expr = parseSum(tokens, output);
                } else if (token.equals("avg")) {
                    expr = parseAvg(tokens, output);
                }
            } else {
                if (Parser.isIde(tokens.sval)) {
                    expr = new IdeExp(tokens.sval);
                } else {
                    Errors.syntaxExpError("token", token);
                }
            }
        } else {
            Errors.syntaxExpError("token", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
        }
        return expr;
    }

    /**
     * Entry for callers that have already consumed the aggregate name and pass it as aggFun,
     * matched without regard to case. Besides parsing, it fixes the result type: count, sum and
     * avg always get IntType, while min and max take the type of their argument's first attribute
     * as reported by Utility_2.getAttributeTypes for root. An aggFun outside these five returns
     * null.
     */
    public static Expression parseAgg(Tokenizer tokens, String aggFun, MyPrintWriter output, PhysicalTreeNode root) throws Exception {
        Expression expr = null;
        if (aggFun.equalsIgnoreCase("count")) {
            expr = parseCount(tokens, output);
            ((AggregFunction) expr).tipo = new IntType();
        } else if (aggFun.equalsIgnoreCase("min")) {
            expr = parseMin(tokens, output);
            MinFunction m = (MinFunction) expr;
            LinkedList one = new LinkedList<String>();
            one.add(m.getAttribute().firstElement().toString());
            // The lookup is given a one-element list, and its first result is the type name of
            // that attribute.
            String tipo = (String) Utility_2.getAttributeTypes(one, root).getFirst();
            // gestisco le stringhe che potrebbero avere una lunghezza variabile
            if (tipo.equals("integer")) {
                ((AggregFunction) expr).tipo = new IntType();
            } else if (tipo.equals("boolean")) {
                ((AggregFunction) expr).tipo = new BoolType();
            } else {
                ((AggregFunction) expr).tipo = new StrType();
            }
        } else if (aggFun.equalsIgnoreCase("max")) {
            expr = parseMax(tokens, output);
            MaxFunction m = (MaxFunction) expr;
            LinkedList one = new LinkedList<String>();
            one.add(m.getAttribute().firstElement().toString());
            String tipo = (String) Utility_2.getAttributeTypes(one, root).getFirst();
            // Same mapping as for min: integer gives IntType, boolean gives BoolType, any other
            // name gives StrType.
            if (tipo.equals("integer")) {
                ((AggregFunction) expr).tipo = new IntType();
            } else if (tipo.equals("boolean")) {
                ((AggregFunction) expr).tipo = new BoolType();
            } else {
                ((AggregFunction) expr).tipo = new StrType();
            }
        } else if (aggFun.equalsIgnoreCase("sum")) {
            expr = parseSum(tokens, output);
            ((AggregFunction) expr).tipo = new IntType();
        } else if (aggFun.equalsIgnoreCase("avg")) {
            expr = parseAvg(tokens, output);
            ((AggregFunction) expr).tipo = new IntType();
        }
        return expr;
    }

    /**
     * Builds the comparison from leftExpr and the operator token relOp. Two-character operators
     * are assembled from the following token and coded for IntValOp.mkIntValOp as l for <=, g for
     * >= and d for <> in any/all form. With WithSubselect the right side goes through
     * parseAnyAllSelect, whose AnyExp or AllExp result already contains leftExpr and replaces the
     * whole comparison; any other result becomes the right operand of the usual node. Without it
     * the right side is a plain parseExpr.
     */
    private static Expression parseRelOp(Expression leftExpr, int relOp, Tokenizer tokens, boolean WithAggFun, boolean WithSubselect, MyPrintWriter output) throws Exception {
        Expression expr;
        Phrase operand = null;
        expr = leftExpr;
        int op;
        String token;
        op = relOp;
        token = "";
        if (op == '=') // foo=any...
        {
            if (WithSubselect) {
                // parseAnyAllSelect expects the first right-hand token to be current, so it is
                // read here; the branch without subselects reads nothing because parseExpr fetches
                // its own first token.
                tokens.nextToken();
                operand = parseAnyAllSelect(expr, '=', tokens, WithAggFun, output);
                if (operand instanceof AllExp || operand instanceof AnyExp) {
                    expr = (Expression) operand;
                } else {
                    expr = new EqExp(expr, operand);
                }
            } else {
                operand = parseExpr(tokens, WithAggFun, WithSubselect, output);
                expr = new EqExp(expr, operand);
            }
        } else if (op == '<') {

            // The token after < decides between <=, <> and plain <; in the plain case it is
            // already the first right-hand token.
            op = tokens.nextToken();
            if (op == '=') // foo <= any or foo <= all
            {
                tokens.nextToken();
                if (WithSubselect) {
                    operand = parseAnyAllSelect(expr, 'l', tokens, WithAggFun, output);
                    if (operand instanceof AllExp || operand instanceof AnyExp) {
                        expr = (Expression) operand;
                    } else {
                        expr = new BinOpExp(IntValOp.mkIntValOp('l'), expr, operand);
                    }
                } else {
                    // The token read for the right side is returned so parseExpr starts from it.
                    tokens.pushBack();
                    operand = parseExpr(tokens, WithAggFun, WithSubselect, output);
                    expr = new BinOpExp(IntValOp.mkIntValOp('l'), expr, operand);
                }
            } else if (op == '>') // <>
            {
                tokens.nextToken();
                if (WithSubselect) {
                    operand = parseAnyAllSelect(expr, 'd', tokens, WithAggFun, output);
                    if (operand instanceof AllExp || operand instanceof AnyExp) {
                        expr = (Expression) operand;
                    } else {
                        expr = new NotEqExp(expr, operand);
                    }
                } else {
                    tokens.pushBack();
                    operand = parseExpr(tokens, WithAggFun, WithSubselect, output);
                    expr = new NotEqExp(expr, operand);
                }
            } else // expr < any, expr < all, expr < <expr>
            {
                if (WithSubselect) {
                    operand = parseAnyAllSelect(expr, '<', tokens, WithAggFun, output);
                    if (operand instanceof AllExp || operand instanceof AnyExp) {
                        expr = (Expression) operand;
                    } else {
                        expr = new BinOpExp(IntValOp.mkIntValOp('<'), expr, operand);
                    }
                } else {
                    // For plain < the token read by the check above starts the right operand and
                    // is restored here.
                    tokens.pushBack();
                    operand = parseExpr(tokens, WithAggFun, WithSubselect, output);
                    expr = new BinOpExp(IntValOp.mkIntValOp('<'), expr, operand);
                }
            }
        } else if (op == '>') {
            // Same pattern for >: a following = gives code g, otherwise the token just read is the
            // start of the right operand.
            op = tokens.nextToken();
            if (op == '=') {
                tokens.nextToken();
                if (WithSubselect) {
                    operand = parseAnyAllSelect(expr, 'g', tokens, WithAggFun, output);
                    if (operand instanceof AllExp || operand instanceof AnyExp) {
                        expr = (Expression) operand;
                    } else {
                        expr = new BinOpExp(IntValOp.mkIntValOp('g'), expr, operand);
                    }
                } else {
                    tokens.pushBack();
                    operand = parseExpr(tokens, WithAggFun, WithSubselect, output);
                    expr = new BinOpExp(IntValOp.mkIntValOp('g'), expr, operand);
                }
            } else {
                if (WithSubselect) {
                    operand = parseAnyAllSelect(expr, '>', tokens, WithAggFun, output);
                    if (operand instanceof AllExp || operand instanceof AnyExp) {
                        expr = (Expression) operand;
                    } else {
                        expr = new BinOpExp(IntValOp.mkIntValOp('>'), expr, operand);
                    }
                } else {
                    tokens.pushBack();
                    operand = parseExpr(tokens, WithAggFun, WithSubselect, output);
                    expr = new BinOpExp(IntValOp.mkIntValOp('>'), expr, operand);
                }
            }
        }
        return expr;
    }

    /**
     * Handles count(distinct e), count(*) and count(e). The argument is parsed with both flags
     * false, so it can hold no nested aggregate function or subselect. For "count(*)" it reads
     * '(', sees '*', expects ')' and returns CountStarFunction.
     */
    private static Expression parseCount(Tokenizer ts, MyPrintWriter out) throws Exception {
        Expression operand = null;
        int op;
        Parser.expect(ts, (int) '(');
        op = ts.nextToken();
        if (op == -3 && ts.sval.toLowerCase().equals("distinct")) {
            operand = parseExpr(ts, false, false, out);
            Parser.expect(ts, (int) ')');
            return new CountDistinctFunction(operand);
        } else if (op == '*') {
            Parser.expect(ts, (int) ')');
            return new CountStarFunction();
        } else {
            // Neither distinct nor star: the first argument token is restored for parseExpr.
            ts.pushBack();
            operand = parseExpr(ts, false, false, out);
            Parser.expect(ts, (int) ')');
            return new CountFunction(operand);
        }
    }

    /**
     * min takes no distinct form; the argument is any arithmetic expression without aggregates or
     * subselects.
     */
    private static Expression parseMin(Tokenizer ts, MyPrintWriter out) throws Exception {
        Expression operand = null;
        Parser.expect(ts, (int) '(');
        operand = parseExpr(ts, false, false, out);
        Parser.expect(ts, (int) ')');
        return new MinFunction(operand);
    }

    /**
     * Mirrors parseMin, producing MaxFunction.
     */
    private static Expression parseMax(Tokenizer ts, MyPrintWriter out) throws Exception {
        Expression operand = null;
        Parser.expect(ts, (int) '(');
        operand = parseExpr(ts, false, false, out);
        Parser.expect(ts, (int) ')');
        return new MaxFunction(operand);
    }

    /**
     * Like count, sum accepts an optional distinct word, choosing SumDistinctFunction over
     * SumFunction.
     */
    private static Expression parseSum(Tokenizer ts, MyPrintWriter out) throws Exception {
        Expression operand = null;
        Parser.expect(ts, (int) '(');

        int op = ts.nextToken();

        if (op == -3 && ts.sval.toLowerCase().equals("distinct")) {

            operand = parseExpr(ts, false, false, out);
            Parser.expect(ts, (int) ')');
            return new SumDistinctFunction(operand);

        } else {
            ts.pushBack();
            operand = parseExpr(ts, false, false, out);
            Parser.expect(ts, (int) ')');
            return new SumFunction(operand);
        }
    }

    /**
     * Same shape as parseSum: distinct selects AvgDistinctFunction, otherwise the token is pushed
     * back and AvgFunction wraps the argument.
     */
    private static Expression parseAvg(Tokenizer ts, MyPrintWriter out) throws Exception {
        Expression operand = null;
        Parser.expect(ts, (int) '(');

        int op = ts.nextToken();
        if (op == -3 && ts.sval.toLowerCase().equals("distinct")) {
            operand = parseExpr(ts, false, false, out);
            Parser.expect(ts, (int) ')');
            return new AvgDistinctFunction(operand);

        } else {
            ts.pushBack();
            operand = parseExpr(ts, false, false, out);
            Parser.expect(ts, (int) ')');
            return new AvgFunction(operand);
        }
    }

    /**
     * Dispatches on the word that parsePredicate left current in ttype, without reading a new
     * token first. is must be followed by null or by not null, giving IsExp or IsNotExp with a
     * NullConst right side; any other word after is is a syntax error.
     */
    private static Expression parseIsInNotBetweenPredicate(Tokenizer tokens, Expression leftExp, boolean WithAggFun, boolean WithSubselect, MyPrintWriter output) throws Exception {
        Expression expr = leftExp;

        if (tokens.ttype == -3 && tokens.sval.toLowerCase().equals("between")) {
            expr = parseBetween(tokens, expr, output);
        } else if (tokens.ttype == -3 && tokens.sval.toLowerCase().equals("is")) {
            tokens.nextToken();

            // NULL is only permitted value
            if (tokens.ttype == -3 && tokens.sval.toLowerCase().equals("not")) {
                // Parser.expect consumes the null that must follow not.
                Parser.expect(tokens, "null");
                expr = new IsNotExp(expr, new NullConst());
            } else if (tokens.ttype == -3 && tokens.sval.toLowerCase().equals("null")) {
                expr = new IsExp(expr, new NullConst());
            } else {
                Errors.syntaxExpError("is null or is not null", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
            }
        } else if (tokens.ttype == -3 && tokens.sval.toLowerCase().equals("not")) {
            expr = parseNotIn(tokens, expr, WithAggFun, WithSubselect, output);
        } else if (tokens.ttype == -3 && tokens.sval.toLowerCase().equals("in")) {
            expr = parseIn(tokens, expr, WithAggFun, WithSubselect, output);
        } else {
            tokens.pushBack();
        }

        return expr;
    }

    /**
     * Parses the list or subselect after in. The opening parenthesis is required; a select word
     * there, when WithSubselect allows it, hands the query to ParseQueryExpr and wraps it in
     * InExp. Otherwise comma-separated expressions are collected into a SeqExp until the current
     * token is ')', so "x in (1, 2, 3)" gives InExp(x, SeqExp[1, 2, 3]); a separator other than
     * ',' or ')' is a syntax error.
     */
    private static Expression parseIn(Tokenizer tokens, Expression leftExp, boolean WithAggFun, boolean WithSubselect, MyPrintWriter output) throws Exception {
        Expression seq;
        Expression expr = null;
        Vector ennuplaArgs = new Vector();
        Expression item;
        Parser.expect(tokens, (int) '(');
        tokens.nextToken();

        if (tokens.ttype == -3 && tokens.sval.toLowerCase().equals("select") && WithSubselect) {
            Phrase sottoSelect = parseSelect(tokens, output);
            Parser.expect(tokens, (int) ')');
            expr = new InExp(leftExp, sottoSelect);
            return expr;
        } else {
            // The token read to look for select is restored so the first list item starts from it.
            tokens.pushBack();
            while (tokens.ttype != ')') {
                item = parseExpr(tokens, WithAggFun, WithSubselect, output);
                tokens.pushBack();
                ennuplaArgs.addElement(item);
                tokens.nextToken();

                if (tokens.ttype == ')' || tokens.ttype == ',') {
                } else {
                    Errors.syntaxExpError(") or ,", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
                }
            }
            seq = new SeqExp(ennuplaArgs);
            expr = new InExp(leftExp, seq);
            return expr;
        }
    }

    /**
     * Same as parseIn, entered with not current: in must follow, and the InExp built from either a
     * subselect or a SeqExp list is wrapped in NotExp, so "x not in (1, 2)" becomes
     * NotExp(InExp(x, SeqExp[1, 2])).
     */
    private static Expression parseNotIn(Tokenizer tokens, Expression leftExp, boolean WithAggFun, boolean WithSubselect, MyPrintWriter output) throws Exception {
        Expression expr = null;
        Vector ennuplaArgs = new Vector();
        Expression item;

        // not in
        Parser.expect(tokens, "in");
        Parser.expect(tokens, (int) '(');
        Expression seq;
        tokens.nextToken();
        if (tokens.ttype == -3 && tokens.sval.toLowerCase().equals("select") && WithSubselect) {
            Phrase sottoSelect = parseSelect(tokens, output);
            Parser.expect(tokens, (int) ')');
            expr = new InExp(leftExp, sottoSelect);
            expr = new NotExp(expr);
            return expr;
        } else {

            tokens.pushBack();
            while (tokens.ttype != ')') {
                item = parseExpr(tokens, WithAggFun, WithSubselect, output);
                tokens.pushBack();
                ennuplaArgs.addElement(item);
                tokens.nextToken();

                if (tokens.ttype == ')' || tokens.ttype == ',') {
                } else {
                    Errors.syntaxExpError(") or ,", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
                }
            }
            seq = new SeqExp(ennuplaArgs);
            expr = new InExp(leftExp, seq);
            expr = new NotExp(expr);
            return expr;
        }
    }

    /**
     * Entered with between already consumed. Both bounds are parsed with aggregates allowed and
     * subselects off, whatever flags the caller had, and the and between them is consumed here, so
     * in "x between 1 and 5 and y = 2" only the second and reaches parseBooleanTerm, giving
     * AndExp(BetweenExp(x, 1, 5), EqExp(y, 2)).
     */
    private static Expression parseBetween(Tokenizer tokens, Expression leftExp, MyPrintWriter output) throws Exception {
        Expression expr = null;
        Expression maxExp;
        Expression minExp;
        minExp = parseExpr(tokens, true, false, output);
        tokens.nextToken();
        if (tokens.ttype == -3 && tokens.sval.toLowerCase().equals("and")) {
            maxExp = parseExpr(tokens, true, false, output);
            expr = new BetweenExp(leftExp, minExp, maxExp);
        } else {
            Errors.syntaxExpError("and", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
        }
        return expr;
    }

    /**
     * Reached only after parsePredicate has consumed exists; the parenthesised query is parsed by
     * ParseQueryExpr and wrapped in ExistExp.
     */
    private static Expression parseExists(Tokenizer ts, MyPrintWriter out) throws Exception {
        Phrase q;
        Parser.expect(ts, (int) '(');
        q = ParseQueryExpr.parse(ts, out);
        Parser.expect(ts, (int) ')');
        return new ExistExp(q);
    }

    /**
     * Builds AnyExp from the comparison code op, the left operand and a parenthesised query;
     * parseAll does the same for AllExp. Both are entered with any or all as the current token and
     * read the '(' themselves.
     */
    private static Expression parseAny(Tokenizer ts, IntValOp op, Expression leftExp, MyPrintWriter out) throws Exception {
        Expression expr = null;
        Phrase q;
        Parser.expect(ts, (int) '(');
        q = ParseQueryExpr.parse(ts, out);
        Parser.expect(ts, (int) ')');
        return new AnyExp(op, leftExp, q);
    }

    private static Expression parseAll(Tokenizer ts, IntValOp op, Expression leftExp, MyPrintWriter out) throws Exception {
        Expression expr = null;
        Phrase q;
        Parser.expect(ts, (int) '(');
        q = ParseQueryExpr.parse(ts, out);
        Parser.expect(ts, (int) ')');
        return new AllExp(op, leftExp, q);
    }

    /**
     * The select word has already been read by the caller, so it is pushed back for
     * ParseQueryExpr.parse to start from it.
     */
    private static Phrase parseSelect(Tokenizer ts, MyPrintWriter out) throws Exception {
        Phrase q;
        ts.pushBack();
        q = ParseQueryExpr.parse(ts, out);
        return q;
    }

    /**
     * Decides what follows a comparison operator when subselects are allowed; the first right-hand
     * token must already be current in ttype. any or all give a finished AnyExp or AllExp holding
     * leftExpr; a parenthesised select gives the query phrase itself; a parenthesised non-select
     * expression is parsed and then extended by continueExpr; anything else is pushed back and
     * parsed as a plain expression.
     */
    private static Phrase parseAnyAllSelect(Expression leftExpr, char op, Tokenizer ts, boolean WithAggFun, MyPrintWriter output) throws Exception {
        Phrase operand = null;
        if (ts.ttype == -3 && ts.sval.toLowerCase().equals("any")) {
            operand = parseAny(ts, IntValOp.mkIntValOp(op), leftExpr, output);
        } else if (ts.ttype == -3 && ts.sval.toLowerCase().equals("all")) {
            operand = parseAll(ts, IntValOp.mkIntValOp(op), leftExpr, output);
        } else if (ts.ttype == '(') {
            ts.nextToken();
            if (ts.ttype == -3 && ts.sval.toLowerCase().equals("select")) {
                operand = parseSelect(ts, output);
            } else {
                // For "x = (a + 1) * 2" the inner a + 1 is parsed here and ')' matched;
                // continueExpr then adds the * 2, which no parseExpr call would see because the
                // opening parenthesis was consumed before it.
                ts.pushBack();
                Expression inner = parseExpr(ts, WithAggFun, true, output);
                Parser.expect(ts, ')');
                return continueExpr(inner, ts, WithAggFun, output);
            }
            Parser.expect(ts, ')');
        } else {
            ts.pushBack();
            operand = parseExpr(ts, WithAggFun, true, output);
        }
        return operand;
    }

    /**
     * Continues the term and expr levels after an already parsed parenthesised left operand.
     */
    private static Expression continueExpr(Expression expr, Tokenizer ts, boolean WithAggFun, MyPrintWriter out) throws Exception {
        // Applies * and / first, then + and -, each left to right, so "(a) * 2 + b" yields
        // PiuExp(BinOpExp(*, a, 2), b); operands of + and - are whole terms, so a later * still
        // binds tighter. The terminating token is pushed back as in parseExpr.
        int op = ts.nextToken();
        while (op == '*' || op == '/') {
            Expression operand = parseFactor(ts, WithAggFun, true, out);
            expr = new BinOpExp(IntValOp.mkIntValOp((char) op), expr, operand);
            op = ts.nextToken();
        }
        while (op == '+' || op == '-') {
            Expression operand = parseTerm(ts, WithAggFun, true, out);
            if (op == '+') {
                expr = new PiuExp(expr, operand);
            } else {
                expr = new BinOpExp(IntValOp.mkIntValOp('-'), expr, operand);
            }
            op = ts.nextToken();
        }
        ts.pushBack();
        return expr;
    }
}
