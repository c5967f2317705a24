package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import type.NullType;
import type.Type;

import value.NullVal;
import value.Value;

import windows.MyPrintWriter;

//////////////////////////////////////////////////TITOLO NULLCONST

/**
 * The NULL literal. It is also the conventional "no condition": the filtering methods of the other
 * expressions return a NullConst when nothing is left, and Select tests the text "NULL".
 */
public class NullConst extends Expression {

	/**
	 * The only constructor takes nothing: every NullConst is alike, so a fresh one and this are
	 * interchangeable.
	 */
	public NullConst() {
	}

	//////////////////////////////////////////////////////////////////////stringa
	public String toString() {
		return "NULL";
	}

	//////////////////////////////////////////////////////////////////////toPrint
	public void toPrint(int dist, MyPrintWriter output) {
		output.append("NULL");
	}

	//////////////////////////////////////////////////////////////////////valutazione
	public Value eval(TyEnvVal venv) throws Exception {
		// Evaluation never fails and never reads venv.
		return new NullVal();
	}

	//////////////////////////////////////////////////////////////////////controlloerrori
	public Type check(TyEnvType tenv) {
		// NullType is accepted by DELETE and UPDATE as "no WHERE clause".
		exprType = new NullType();
		return new NullType();
	}

	//////////////////////////////////////////////////////////////////////findCondizioni
	public Vector conditionTable(Hashtable rifTable) {
		// No attributes, so no tables. A NULL is therefore never bound to a table or a join.
		return new Vector();
	}

	public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
		// A lone constant is never a selection. Returning NullConst means "nothing selected" here.
		return new NullConst();
	}

	public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
		// The constant stays with the condition that is left over.
		return this;
	}

	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
		return new NullConst();
	}

	//////////////////////////////////////////////////////////////////////calcolaselectivity
	public double selectivity(Hashtable rifTable) {
		// As the other constants: in "a IS NULL" (IsExp) the attribute's estimate decides. A join
		// without condition gets BoolConst(true), not a NullConst.
		return 0.0;
	}

	//////////////////////////////////////////////////////////////////////selectConditionIndex
	public Expression selectConditionIndex(Vector TabEv, String index, Vector attributo, Hashtable rifTable) {
		return new NullConst();
	}

	//////////////////////////////////////////////////////////////////////attributoevidenza
	public Vector selectAttributes() {
		return new Vector();
	}

	public Vector getAttribute() {
		return selectAttributes();
	}

	public Expression eliminateSubExpression(Expression subExpression) {
		return this;
	}

	public Expression getExpression() {
		// A fresh NullConst, since all instances are alike.
		return new NullConst();
	}

	public String toWindow(int dist) {
		return "NULL";
	}
}
