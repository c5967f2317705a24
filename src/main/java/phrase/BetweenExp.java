/*
 * Range test node: eval compares a with each bound as two separate halves and merges them with
 * three-valued AND, while check demands integer or string operands of compatible types. The
 * planner helpers (conditionTable, selectCondition, eliminateCondition, condJoin) decide from the
 * tables a condition references whether it filters one table sequence or joins two sides.
 * selectivity feeds the cost estimate and relies on BinOpExp.posizione for index statistics.
 */
package phrase;

import GestConc.DeadlockException;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import meldaLio.Errors;
import meldaLio.Misc;

import type.BoolType;
import type.IntType;
import type.NullType;
import type.StrType;
import type.Type;

import value.BoolVal;
import value.NullVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * "a BETWEEN min AND max", that is min <= a AND a <= max with the three-valued AND: a NULL bound
 * makes its half unknown, and a false half still makes the whole false.
 */
public class BetweenExp extends Expression {

	public Expression a;
	public Expression min;
	public Expression max;

	public BetweenExp(Expression a, Expression min, Expression max) {
		this.a = a;
		this.min = min;
		this.max = max;
	}

	public String toString() {
		return a.toString() + " BETWEEN " + min.toString() + " AND " + max.toString();
	}

	public void toPrint(int dist, MyPrintWriter output) {
		output.append(toString());
	}

	public String toWindow(int dist) {
		return toString();
	}

	/** one half of the range test; null stands for unknown */
	private static Boolean confronta(IntValOp op, Value x, Value y) {
		if (x instanceof NullVal || y instanceof NullVal)
			return null;
		return Boolean.valueOf(((BoolVal) op.eval(x, y)).val);
	}

	public Value eval(TyEnvVal venv) throws Exception {
		Value aVal = a.eval(venv);
		// Each half comes back as TRUE, FALSE or null (unknown). For example, a=5, min=NULL, max=3
		// gives sopra=null and sotto=FALSE, so the whole test is false.
		Boolean sopra = confronta(new GeOp(), aVal, min.eval(venv));
		Boolean sotto = confronta(new LeOp(), aVal, max.eval(venv));
		// FALSE must be tested before unknown: a single false half decides the AND even when the
		// other half is NULL.
		if (Boolean.FALSE.equals(sopra) || Boolean.FALSE.equals(sotto))
			return new BoolVal(false);
		if (sopra == null || sotto == null)
			return new BoolVal();
		return new BoolVal(true);
	}

	/**
	 * The bounds must have a type equivalent to a's, integer or string.
	 */
	public Type check(TyEnvType tenv) throws Exception {
		Type aType = a.check(tenv);
		Type minType = min.check(tenv);
		Type maxType = max.check(tenv);
		if (!(aType instanceof IntType || aType instanceof StrType || aType instanceof NullType))
			Errors.typeError(toString(), "integer or string", aType.toString());
		// Types are accepted if equivalent in either direction, so a NULL literal bound against an
		// integer attribute passes whichever side declares the equivalence.
		if (!aType.isEquivTo(minType) && !minType.isEquivTo(aType))
			Errors.typeError(toString(), aType.toString(), minType.toString());
		if (!aType.isEquivTo(maxType) && !maxType.isEquivTo(aType))
			Errors.typeError(toString(), aType.toString(), maxType.toString());
		exprType = new BoolType();
		return new BoolType();
	}

	public Vector conditionTable(Hashtable rifTable) {
		return Misc.vectorUnion(Misc.vectorUnion(a.conditionTable(rifTable), min.conditionTable(rifTable)),
								max.conditionTable(rifTable));
	}

	public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
		// The condition is kept only when all of its tables are in seqTab; a NullConst means there
		// is nothing to apply here.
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
		Vector v = conditionTable(rifTable);
		Vector newv = Misc.vectorUnion(EsTables, InTables);
		// A join condition must need both sides together: its tables fit the union but not the
		// outer or the inner tables alone.
		if (Misc.compareTables(newv, v) && !Misc.compareTables(EsTables, v) && !Misc.compareTables(InTables, v))
			return this;
		return new NullConst();
	}

	/**
	 * The part of the attribute's range between the bounds (BinOpExp.posizione), e.g. [0,100]
	 * with 20..50 gives 0.3; without statistics 1/4.
	 */
	public double selectivity(Hashtable rifTable) throws DeadlockException {
		if (a instanceof IdeExp && min instanceof IntConst && max instanceof IntConst) {
			// Positions are fractions of the indexed range. Reversed bounds, such as 50..20 over
			// [0,100], give p2=0.2 and p1=0.5, so the estimate is 0 because no row can qualify.
			double p1 = BinOpExp.posizione((IdeExp) a, ((IntConst) min).val, rifTable);
			double p2 = BinOpExp.posizione((IdeExp) a, ((IntConst) max).val, rifTable);
			// A -1 from either bound (no single-column index or non-numeric statistics) falls
			// through to the default 0.25.
			if (p1 >= 0 && p2 >= 0)
				return p2 > p1 ? p2 - p1 : 0;
		}
		return 0.25;
	}

	public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) throws DeadlockException {
		// An index can serve the range only when a is a plain attribute and both bounds are
		// constants.
		if (!(a instanceof IdeExp) || !min.isConst() || !max.isConst())
			return new NullConst();
		if (a.selectConditionIndex(tab, index, attributes, rifTable) instanceof NullConst)
			return new NullConst();
		return this;
	}

	public Vector selectAttributes() {
		return Misc.vectorUnion(Misc.vectorUnion(a.selectAttributes(), min.selectAttributes()), max.selectAttributes());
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
		return a.isAggregFunction() || min.isAggregFunction() || max.isAggregFunction();
	}

	public boolean isConst() {
		return a.isConst() && min.isConst() && max.isConst();
	}

	public boolean isConstWithGby(Vector attrGroup) {
		return a.isConstWithGby(attrGroup) && min.isConstWithGby(attrGroup) && max.isConstWithGby(attrGroup);
	}

	public Vector getAggregFunc() {
		return Misc.vectorUnion(Misc.vectorUnion(a.getAggregFunc(), min.getAggregFunc()), max.getAggregFunc());
	}

	public int getNumOperations() {
		// Two comparisons are counted; the operands' own operations are not added.
		return 2;
	}
}
