package phrase;

import GestConc.DeadlockException;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import meldaLio.Errors;
import meldaLio.Misc;

import type.BoolType;
import type.NullType;
import type.Type;

import value.BoolVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * Negation NOT e. Three-valued: unknown stays unknown. EliminaNot pushes the negation down to the
 * predicates, so the optimizer sees only AND/OR of predicates.
 */
public class NotExp extends Expression {

	public Expression e;

	public NotExp(Expression e) {
		this.e = e;
	}

	public String toString() {
		return "NOT (" + e.toString() + ")";
	}

	public void toPrint(int dist, MyPrintWriter output) {
		output.append("NOT (");
		e.toPrint(dist + 5, output);
		output.append(")");
	}

	public String toWindow(int dist) {
		return "NOT (" + e.toWindow(dist + 5) + ")";
	}

	public Value eval(TyEnvVal venv) throws Exception {
		// Unknown in gives unknown out; otherwise the truth value flips.
		BoolVal v = (BoolVal) e.eval(venv);
		if (v.isUnknown())
			return new BoolVal();
		return new BoolVal(!v.isTrue());
	}

	public Type check(TyEnvType tenv) throws Exception {
		Type t = e.check(tenv);
		if (!(t instanceof BoolType || t instanceof NullType))
			Errors.typeError(toString(), "boolean", t.toString());
		exprType = new BoolType();
		return new BoolType();
	}

	public Expression normalize() {
		// normalize keeps the NOT; only EliminaNot removes it.
		return new NotExp(e.normalize());
	}

	/**
	 * NOT over NOT cancels; De Morgan over AND/OR; a comparison takes the inverse operator
	 * (IntValOp.Inverti), = and <> swap, IS and IS NOT swap, ANY and ALL swap with the inverse
	 * operator, BETWEEN becomes "a < min OR a > max", a boolean constant flips. These keep the
	 * three-valued meaning. Other predicates (IN, EXISTS) keep the NOT, and so does a predicate
	 * over a sub-select, whose plan (iter) may already have been built on that very node.
	 */
	public Expression EliminaNot() throws Exception {
		// AND, OR and NOT are always opened, even with a sub-select below them; the guard stops
		// only at a leaf predicate that holds one.
		if (!(e instanceof AndExp || e instanceof OrExp || e instanceof NotExp)
				&& !(e.findSottoselect() instanceof NullConst))
			return this;
		if (e instanceof NotExp)
			return ((NotExp) e).e.EliminaNot();
		if (e instanceof AndExp)
			return new OrExp(new NotExp(((AndExp) e).getLeftOperand()).EliminaNot(),
							 new NotExp(((AndExp) e).getRightOperand()).EliminaNot());
		if (e instanceof OrExp)
			return new AndExp(new NotExp(((OrExp) e).getLeftOperand()).EliminaNot(),
							  new NotExp(((OrExp) e).getRightOperand()).EliminaNot());
		if (e instanceof EqExp)
			return new NotEqExp(((EqExp) e).a, ((EqExp) e).b);
		if (e instanceof NotEqExp)
			return new EqExp(((NotEqExp) e).a, ((NotEqExp) e).b);
		// For example, NOT (a < b) gives a >= b; a NULL operand makes both sides unknown, so the
		// meaning is kept.
		if (e instanceof BinOpExp && IntValOp.isCompareOp(((BinOpExp) e).op))
			return new BinOpExp(IntValOp.Inverti(((BinOpExp) e).op), ((BinOpExp) e).a, ((BinOpExp) e).b);
		if (e instanceof IsNotExp)	// before IsExp, which IsNotExp extends
			return new IsExp(((IsNotExp) e).a, ((IsNotExp) e).b);
		if (e instanceof IsExp)
			return new IsNotExp(((IsExp) e).a, ((IsExp) e).b);
		if (e instanceof AllExp)	// before AnyExp, which AllExp extends
			return new AnyExp(IntValOp.Inverti(((AllExp) e).op), ((AllExp) e).a, ((AllExp) e).b);
		if (e instanceof AnyExp)
			return new AllExp(IntValOp.Inverti(((AnyExp) e).op), ((AnyExp) e).a, ((AnyExp) e).b);
		if (e instanceof BetweenExp) {
			BetweenExp be = (BetweenExp) e;
			// The strict bounds treat BETWEEN as inclusive: NOT (a BETWEEN 1 AND 5) keeps 0 and 6
			// but not 1 or 5.
			return new OrExp(new BinOpExp(IntValOp.mkIntValOp('<'), be.a, be.min),
							 new BinOpExp(IntValOp.mkIntValOp('>'), be.a, be.max));
		}
		if (e instanceof BoolConst)
			return new BoolConst(!((BoolConst) e).val);
		// Other predicates keep the NOT, but the operand is still rewritten inside it.
		return new NotExp(e.EliminaNot());
	}

	public Expression simplify() {
		// A constant operand is folded: NOT true becomes false.
		Expression s = e.simplify();
		if (s instanceof BoolConst)
			return new BoolConst(!((BoolConst) s).val);
		return new NotExp(s);
	}

	public Vector conditionTable(Hashtable rifTable) {
		return e.conditionTable(rifTable);
	}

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
	 * The negated predicate is a join condition when the predicate itself is one.
	 */
	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
		if (e.condJoin(EsTables, InTables, rifTable) instanceof NullConst)
			return new NullConst();
		return this;
	}

	public Expression eliminateCondJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
		if (e.eliminateCondJoin(EsTables, InTables, rifTable) instanceof NullConst)
			return new NullConst();
		return this;
	}

	public double selectivity(Hashtable rifTable) throws DeadlockException {
		// For example, an operand estimate of 0.3 gives 0.7.
		return 1 - e.selectivity(rifTable);
	}

	public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) {
		// An index cannot look up a negated condition.
		return new NullConst();
	}

	public Vector selectAttributes() {
		return e.selectAttributes();
	}

	public Vector getAttribute() {
		return selectAttributes();
	}

	public Expression findSottoselect() {
		// When the operand holds a sub-select, the whole NOT is reported, so the negation travels
		// with it.
		if (e.findSottoselect() instanceof NullConst)
			return new NullConst();
		return this;
	}

	public Expression eliminateSottoselect() {
		// This is the mirror of findSottoselect: the node is dropped exactly when that method
		// returns it.
		if (e.findSottoselect() instanceof NullConst)
			return this;
		return new NullConst();
	}

	public void evalSottoselect(TyEnvVal venv) throws Exception {
		e.evalSottoselect(venv);
	}

	public Expression eliminateSubExpression(Expression subExpression) {
		return this;
	}

	public Expression getExpression() {
		return new NullConst();
	}

	public boolean isAggregFunction() {
		return e.isAggregFunction();
	}

	public boolean isConst() {
		return e.isConst();
	}

	public boolean isConstWithGby(Vector attrGroup) {
		return e.isConstWithGby(attrGroup);
	}

	public Vector getAggregFunc() {
		return e.getAggregFunc();
	}

	public int getNumOperations() {
		// NOT adds no operation of its own, unlike NegExp, which adds one.
		return e.getNumOperations();
	}
}
