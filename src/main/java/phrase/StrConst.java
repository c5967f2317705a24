package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import type.StrType;
import type.Type;

import value.StrVal;
import value.Value;

import windows.MyPrintWriter;

//////////////////////////////////////////////////TITOLO STRCONST

public class StrConst extends Expression {

	/**
	 * The string without its quotes; eval returns it as a StrVal.
	 */
	public String val;

	public StrConst(String val) {
		// Kept without quotes; toString adds them.
		this.val = val;
	}

	//////////////////////////////////////////////////////////////////////stringa
	public String toString() {
		// Quoted, so that a stored view definition parses back to a string constant.
		return "'" + val + "'";
	}

	//////////////////////////////////////////////////////////////////////toPrint
	public void toPrint(int dist, MyPrintWriter output) {
		output.append(toString());
	}

	//////////////////////////////////////////////////////////////////////valutazione
	public Value eval(TyEnvVal venv) throws Exception {
		// A new StrVal on each evaluation, from the unquoted text.
		return new StrVal(val);
	}

	//////////////////////////////////////////////////////////////////////controlloerrori
	public Type check(TyEnvType tenv) {
		// The length of the constant is its type length, so 'abc' fits a varchar(3) or longer.
		exprType = new StrType(val.length());
		return new StrType(val.length());
	}

	//////////////////////////////////////////////////////////////////////findCondizioni
	public Vector conditionTable(Hashtable rifTable) {
		// No attributes, so the constant cites no table.
		return new Vector();
	}

	public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
		// The constant stays with the condition that is left over.
		return this;
	}

	public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
		// A lone constant is never a selection or a join condition.
		return new NullConst();
	}

	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
		return new NullConst();
	}

	//////////////////////////////////////////////////////////////////////calcolaselectivity
	public double selectivity(Hashtable rifTable) {
		// As IntConst: the other operand decides.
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
		// A new StrConst with the same text, not this node.
		return new StrConst(val);
	}

	public String toWindow(int dist) {
		// Same quoted text as toString.
		return toString();
	}
}
