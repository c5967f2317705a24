package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import type.BoolType;
import type.Type;

import value.BoolVal;
import value.Value;

import windows.MyPrintWriter;

//////////////////////////////////////////////////TITOLO BOOLCONST

public class BoolConst extends Expression {

	/**
	 * Value returned by eval as a BoolVal; the printed form is exactly "true" or "false", which
	 * AndExp.simplify and PhyOp_Filter compare against.
	 */
	public boolean val;

	public BoolConst(boolean val) {
		this.val = val;
	}

	//////////////////////////////////////////////////////////////////////stringa
	public String toString() {
		return String.valueOf(val);
	}

	//////////////////////////////////////////////////////////////////////toPrint
	public void toPrint(int dist, MyPrintWriter output) {
		output.append(String.valueOf(val));
	}

	//////////////////////////////////////////////////////////////////////valutazione
	public Value eval(TyEnvVal venv) throws Exception {
		return new BoolVal(val);
	}

	//////////////////////////////////////////////////////////////////////controlloerrori
	public Type check(TyEnvType tenv) {
		// The type is stored on the node as well as returned.
		exprType = new BoolType();
		return new BoolType();
	}

	//////////////////////////////////////////////////////////////////////findCondizioni
	public Vector conditionTable(Hashtable rifTable) {
		// A constant references no table, so the list is empty.
		return new Vector();
	}

	/**
	 * A constant condition (WHERE false) references no table, so it is a selection on any set of
	 * tables, as an attribute condition is on the set holding its tables; once applied it is gone.
	 */
	public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
		return new NullConst();
	}

	/**
	 * This pairs with eliminateCondition: the constant is selected on whatever set of tables is
	 * given.
	 */
	public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
		return this;
	}

	/**
	 * A constant links no two table sets, so it is never a join condition.
	 */
	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
		return new NullConst();
	}

	//////////////////////////////////////////////////////////////////////calcolaselectivity
	public double selectivity(Hashtable rifTable) {
		// true keeps every record, false none.
		return val ? 1.0 : 0.0;
	}

	//////////////////////////////////////////////////////////////////////selectConditionIndex
	public Expression selectConditionIndex(Vector TabEv, String index, Vector attributo, Hashtable rifTable) {
		// A constant holds no attribute for an index lookup.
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
		// This returns a fresh node with the same value, not this node.
		return new BoolConst(val);
	}

	public String toWindow(int dist) {
		return String.valueOf(val);
	}
}
