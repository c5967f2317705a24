/*
 * Holds the elements of an IN list and answers for them as a group. eval and check walk the
 * elements in list order. The table, attribute and aggregate queries merge every element's answer.
 * The optimizer methods never take the list as a condition on its own, so it stays inside the
 * expression that owns it.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import meldaLio.Errors;
import meldaLio.Misc;

import type.NullType;
import type.SeqType;
import type.Type;

import value.SeqVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * The value list of "x IN (e1, ..., en)". InExp adds the parentheses when printing.
 */
public class SeqExp extends Expression {

	/**
	 * The constructor stores the caller's raw Vector itself rather than a copy, so later changes
	 * to that Vector show here. Its elements are read as Expression.
	 */
	public Vector<Expression> ennupla;

	public SeqExp(Vector ennupla) {
		this.ennupla = ennupla;
	}

	/**
	 * Elements are joined by a comma and a space without parentheses, e.g. 1, 2, 3.
	 */
	public String toString() {
		StringBuffer SB = new StringBuffer();
		for (int i = 0; i < ennupla.size(); i++) {
			if (i > 0)
				SB.append(", ");
			SB.append(ennupla.elementAt(i).toString());
		}
		return SB.toString();
	}

	public void toPrint(int dist, MyPrintWriter output) {
		output.append(toString());
	}

	public String toWindow(int dist) {
		return toString();
	}

	/**
	 * A SeqVal of the element values, in list order.
	 */
	public Value eval(TyEnvVal venv) throws Exception {
		// Every element is evaluated, NULL results included, so the SeqVal holds exactly one value
		// per element.
		Vector valori = new Vector();
		for (int i = 0; i < ennupla.size(); i++)
			valori.addElement(ennupla.elementAt(i).eval(venv));
		return new SeqVal(valori);
	}

	/**
	 * All elements must have equivalent types; the sequence has the type of its first non-NULL
	 * element (NULL for an empty or all-NULL list).
	 */
	public Type check(TyEnvType tenv) throws Exception {
		// The type starts as NULL so that the first element's type is taken as it is. Later NULL
		// elements neither change the type nor fail the check.
		Type tipo = new NullType();
		for (int i = 0; i < ennupla.size(); i++) {
			Type t = ennupla.elementAt(i).check(tenv);
			// For (NULL, 1, 'a'), tipo becomes integer at 1. Then 'a' is reported unless isEquivTo
			// accepts it in either direction.
			if (tipo instanceof NullType)
				tipo = t;
			else if (!(t instanceof NullType) && !t.isEquivTo(tipo) && !tipo.isEquivTo(t))
				Errors.typeError("(" + toString() + ")", tipo.toString(), t.toString());
		}
		exprType = new SeqType(tipo);
		return new SeqType(tipo);
	}

	public Vector conditionTable(Hashtable rifTable) {
		Vector v = new Vector();
		for (int i = 0; i < ennupla.size(); i++)
			v = Misc.vectorUnion(v, ennupla.elementAt(i).conditionTable(rifTable));
		return v;
	}

	/**
	 * A list alone is never a selection or a join. To match, eliminateCondition returns the list
	 * unchanged.
	 */
	public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
		return new NullConst();
	}

	public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
		return this;
	}

	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
		return new NullConst();
	}

	/**
	 * The number of values: InExp multiplies it by the selectivity of one equality, e.g. 3
	 * values against 1/50 give 0.06.
	 */
	public double selectivity(Hashtable rifTable) {
		// An empty list gives 0.
		return ennupla.size();
	}

	public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) {
		return new NullConst();
	}

	public Vector selectAttributes() {
		Vector v = new Vector();
		for (int i = 0; i < ennupla.size(); i++)
			v = Misc.vectorUnion(v, ennupla.elementAt(i).selectAttributes());
		return v;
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

	/**
	 * An empty list counts as constant, while isAggregFunction below returns false for it.
	 */
	public boolean isConst() {
		for (int i = 0; i < ennupla.size(); i++)
			if (!ennupla.elementAt(i).isConst())
				return false;
		return true;
	}

	public boolean isAggregFunction() {
		for (int i = 0; i < ennupla.size(); i++)
			if (ennupla.elementAt(i).isAggregFunction())
				return true;
		return false;
	}

	public Vector getAggregFunc() {
		Vector v = new Vector(0,1);
		for (int i = 0; i < ennupla.size(); i++)
			v = Misc.vectorUnion(v, ennupla.elementAt(i).getAggregFunc());
		return v;
	}
}
