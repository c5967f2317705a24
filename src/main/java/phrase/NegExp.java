/*
 * Unary minus on an integer expression, with NULL staying NULL; for the optimizer it acts as a
 * thin wrapper over its operand. The referenced tables, attributes, aggregates and constness all
 * come from the operand. It takes part in selections only as a whole and is never a join or index
 * condition.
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
 * Unary minus on an integer; NULL stays NULL.
 */
public class NegExp extends Expression {

	public Expression a;

	public NegExp(Expression a) {
		this.a = a;
	}

	public String toString() {
		return "-" + BinOpExp.operando(a);
	}

	public void toPrint(int dist, MyPrintWriter output) {
		output.append(toString());
	}

	public String toWindow(int dist) {
		return toString();
	}

	public Value eval(TyEnvVal venv) throws Exception {
		Value aVal = a.eval(venv);
		if (aVal instanceof NullVal)
			return new NullVal();
		// Java int negation wraps, so Integer.MIN_VALUE negates to itself.
		return new IntVal(-((IntVal) aVal).val);
	}

	public Type check(TyEnvType tenv) throws Exception {
		Type aType = a.check(tenv);
		// NullType is accepted too, so a literal -NULL type-checks and its result is still typed
		// as integer.
		if (!(aType instanceof IntType || aType instanceof NullType))
			Errors.typeError(toString(), "integer", aType.toString());
		exprType = new IntType();
		return new IntType();
	}

	public Vector conditionTable(Hashtable rifTable) {
		return a.conditionTable(rifTable);
	}

	public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
		// Kept as a selection only when Misc.compareTables accepts seqTab against the tables the
		// operand references; eliminateCondition below is its exact mirror.
		if (Misc.compareTables(seqTab, conditionTable(rifTable)))
			return this;
		return new NullConst();
	}

	public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
		if (Misc.compareTables(seqTab, conditionTable(rifTable)))
			return new NullConst();
		return this;
	}

	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
		return new NullConst();
	}

	public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) {
		return new NullConst();
	}

	public Vector selectAttributes() {
		return a.selectAttributes();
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
		return a.isAggregFunction();
	}

	public boolean isConst() {
		return a.isConst();
	}

	public boolean isConstWithGby(Vector attrGroup) {
		return a.isConstWithGby(attrGroup);
	}

	public Vector getAggregFunc() {
		return a.getAggregFunc();
	}

	public int getNumOperations() {
		// One for the minus itself plus whatever the operand counts, e.g. -(x + y) counts as 1
		// plus the operations of x + y.
		return 1 + a.getNumOperations();
	}
}
