/*
 * Adds two integer sub-expressions and lets the optimizer treat the sum as one operand. eval and
 * check recurse into a and b. The condition-splitting methods place the sum whole or not at all.
 * The table, attribute and aggregate queries merge both operands' answers, so the sum reports
 * whatever either side mentions.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import meldaLio.Errors;
import meldaLio.Misc;

import type.IntType;
import type.NullType;
import type.Type;

import value.IntVal;
import value.NullVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * Integer addition a + b ("più"); IntValOp has no plus, so the sum has its own node. A NULL
 * operand gives NULL.
 */
public class PiuExp extends Expression {

	public Expression a;
	public Expression b;

	public PiuExp(Expression a, Expression b) {
		this.a = a;
		this.b = b;
	}

	public String toString() {
		return BinOpExp.operando(a) + " + " + BinOpExp.operando(b);
	}

	public void toPrint(int dist, MyPrintWriter output) {
		output.append(toString());
	}

	public String toWindow(int dist) {
		return toString();
	}

	public Value eval(TyEnvVal venv) throws Exception {
		// Both operands are evaluated before the NULL test, so b is evaluated even when a yields
		// NULL.
		Value aVal = a.eval(venv);
		Value bVal = b.eval(venv);
		if (aVal instanceof NullVal || bVal instanceof NullVal)
			return new NullVal();
		return new IntVal(((IntVal) aVal).val + ((IntVal) bVal).val);
	}

	public Type check(TyEnvType tenv) throws Exception {
		Type aType = a.check(tenv);
		Type bType = b.check(tenv);
		// Each side may be integer or NULL. The result is typed integer even for NULL + NULL,
		// whose run-time value is a NullVal.
		if (!(aType instanceof IntType || aType instanceof NullType)
				|| !(bType instanceof IntType || bType instanceof NullType))
			Errors.typeError(toString(), "(integer + integer)", "(" + aType + " + " + bType + ")");
		exprType = new IntType();
		return new IntType();
	}

	public Vector conditionTable(Hashtable rifTable) {
		return Misc.vectorUnion(a.conditionTable(rifTable), b.conditionTable(rifTable));
	}

	/**
	 * The sum is kept whole when seqTab covers every table that a and b mention, as
	 * Misc.compareTables decides. eliminateCondition below is its complement, so the sum lands in
	 * exactly one of the two results.
	 */
	public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
		if (Misc.compareTables(seqTab, conditionTable(rifTable)))
			return this;
		return new NullConst();
	}

	public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
		if (Misc.compareTables(seqTab, conditionTable(rifTable)))
			return new NullConst();
		return this;
	}

	/**
	 * A sum is an operand, never a join condition by itself.
	 */
	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
		return new NullConst();
	}

	public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) {
		return new NullConst();
	}

	public Vector selectAttributes() {
		return Misc.vectorUnion(a.selectAttributes(), b.selectAttributes());
	}

	public Vector getAttribute() {
		return selectAttributes();
	}

	public Expression eliminateSubExpression(Expression subExpression) {
		return this;
	}

	public Expression getExpression() {
		return this;
	}

	public boolean isAggregFunction() {
		return a.isAggregFunction() || b.isAggregFunction();
	}

	/**
	 * True only when both sides are constant, so 1 + 2 counts as constant but a sum with any
	 * non-constant side does not.
	 */
	public boolean isConst() {
		return a.isConst() && b.isConst();
	}

	public boolean isConstWithGby(Vector attrGroup) {
		return a.isConstWithGby(attrGroup) && b.isConstWithGby(attrGroup);
	}

	public Vector getAggregFunc() {
		return Misc.vectorUnion(a.getAggregFunc(), b.getAggregFunc());
	}

	/**
	 * One for this addition plus the operands' counts, so (x + y) + z adds 2 to what its three
	 * leaves report.
	 */
	public int getNumOperations() {
		return 1 + a.getNumOperations() + b.getNumOperations();
	}
}
