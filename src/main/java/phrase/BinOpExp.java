package phrase;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.sqlCommand.Select;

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
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Binary operator node: arithmetic (-, *, /) giving an integer, or an order comparison (<, <=, >,
 * >=) giving a three-valued boolean. Which of the two is decided by IntValOp.isCompareOp. A
 * comparison may have a one-row sub-select on the right, handled as in EqExp.
 */
public class BinOpExp extends Expression {

	public IntValOp op;
	public Expression a;
	public Phrase b; //puo' essere anche una select

	public BinOpExp(IntValOp op, Expression a, Phrase b) {
		this.op = op;
		this.a = a;
		this.b = b;
	}

	/**
	 * Arithmetic operands that are themselves arithmetic get parentheses, so that the text parses
	 * back to the same tree (a stored view definition is parsed again).
	 */
	static String operando(Phrase e) {
		// Arithmetic operands are parenthesized so that a-(b-c) prints as "a-(b-c)", not "a-b-c",
		// which would parse back as (a-b)-c.
		if (e instanceof PiuExp || (e instanceof BinOpExp && !IntValOp.isCompareOp(((BinOpExp) e).op)))
			return "(" + e.toString() + ")";
		return e.toString();
	}

	public String toString() {
		if (b instanceof Select)
			return a.toString() + op + "(" + b.toString() + ")";
		if (IntValOp.isCompareOp(op))
			return a.toString() + op + b.toString();
		return operando(a) + op + operando(b);
	}

	public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		// The sub-select is indented 9 columns deeper, and the parentheses go one column to its
		// left.
		for (int x = 0; x < dist + 9 - 1; x++)
			SB.append(" ");
		String spazi = SB.toString();

		if (b instanceof Select) {
			output.append(a.toString() + op);
			output.append("\n");
			output.append(spazi + "(");
			output.append("\n");
			b.toPrint(dist + 9, output);
			output.append("\n");
			output.append(spazi + ")");
		}
		else
			output.append(toString());
	}

	public String toWindow(int dist) {
		String output = "";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist + 9 - 1; x++)
			SB.append(" ");
		String spazi = SB.toString();

		if (b instanceof Select) {
			output = output + a.toString() + op + "\n" + spazi + "( \n";
			output = output + b.toWindow(dist + 9);
			output = output + "\n" + spazi + ")";
		}
		else
			output = output + toString();
		return output;
	}

	/**
	 * Arithmetic: a NULL operand gives NULL. Comparison: a NULL operand gives unknown (an empty
	 * BoolVal). With a sub-select on the right, iter must hold the plan built by evalSottoselect,
	 * and the sub-select must return at most one row; no row gives unknown.
	 */
	public Value eval(TyEnvVal venv) throws Exception {
		Value aVal = a.eval(venv);
		if (!(b instanceof Select)) {
			Value bVal = b.eval(venv);
			// Arithmetic with a NULL operand gives NULL. A comparison with a NULL operand gives
			// unknown.
			if (aVal instanceof NullVal || bVal instanceof NullVal) {
				if (IntValOp.isCompareOp(op))
					return new BoolVal();
				return new NullVal();
			}
			return op.eval(aVal, bVal);
		}
		// The sub-select runs in a copy, so its bindings do not reach venv.
		TyEnvVal copiaEnv = (TyEnvVal) venv.clone();
		((PhysicalOperator) iter).open(copiaEnv);
		Value ok;
		if (((PhysicalOperator) iter).isDone())
			ok = new BoolVal();
		else {
			((PhysicalOperator) iter).next(copiaEnv);
			IdeExp ideAttr = (IdeExp) ((Select) b).prjAttrs.elementAt(0);
			Value ideval = ideAttr.eval(copiaEnv);
			// A NULL left operand is only tested once a row exists, so an empty sub-select gives
			// unknown either way.
			if (aVal instanceof NullVal || ideval instanceof NullVal)
				ok = new BoolVal();
			else
				ok = op.eval(aVal, ideval);
			// Tested after the first comparison. A second row is an execution error, whatever the
			// first row gave.
			if (!((PhysicalOperator) iter).isDone())
				Errors.execError("There are more than a record in the subselect");
		}
		((PhysicalOperator) iter).close();
		return ok;
	}

	/**
	 * Arithmetic wants integers (NULL is accepted) and gives IntType. A comparison wants types
	 * equivalent in either direction, integers or strings, and gives BoolType.
	 */
	public Type check(TyEnvType tenv) throws Exception {
		Type aType = a.check(tenv);
		Type bType;
		// The sub-select is checked in a copy, so its FROM attributes do not enter the outer tenv.
		if (b instanceof Select)
			bType = b.check((TyEnvType) tenv.clone());
		else
			bType = b.check(tenv);

		if (!IntValOp.isCompareOp(op)) {
			if (!(aType instanceof IntType || aType instanceof NullType)
					  || !(bType instanceof IntType || bType instanceof NullType))
				Errors.typeError(toString(), "(integer" + op + "integer)", "(" + aType + op + bType + ")");
			exprType = new IntType();
			return new IntType();
		}

		if (b instanceof Select) {
			// With a sub-select, equivalence is tested in one direction only.
			if (!bType.isEquivTo(aType))
				Errors.typeError(toString(), aType.toString(), bType.toString());
		}
		else if (!aType.isEquivTo(bType) && !bType.isEquivTo(aType))
			Errors.typeError(toString(), aType.toString(), bType.toString());
		// Only integers and strings have an order.
		if (!(aType instanceof IntType || aType instanceof StrType || aType instanceof NullType))
			Errors.typeError(toString(), "(integer" + op + "integer) or (string" + op + "string)",
					  "(" + aType + op + bType + ")");
		exprType = new BoolType();
		return new BoolType();
	}

	public Vector conditionTable(Hashtable rifTable) {
		Vector v1 = a.conditionTable(rifTable);
		Vector v2 = b.conditionTable(rifTable);
		return Misc.vectorUnion(v1, v2);
	}

	/**
	 * Comparisons with a sub-select are always kept.
	 */
	public Expression eliminateCondJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
		if (b instanceof Select)
			return this;
		Vector v = conditionTable(rifTable);
		// Kept when all its tables lie on one side.
		if (Misc.confronto(EsTables, v) || Misc.confronto(InTables, v))
			return this;
		return new NullConst();
	}

	public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
		Vector v = conditionTable(rifTable);
		if (Misc.compareTables(seqTab, v))
			return new NullConst();
		return this;
	}

	public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
		Vector v = conditionTable(rifTable);
		if (Misc.compareTables(seqTab, v))
			return this;
		return new NullConst();
	}

	/**
	 * As EqExp: a comparison between attributes of the two sides (a theta join) is a join
	 * condition; a comparison with a literal never is.
	 */
	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
		// A comparison with a literal filters a single table and is never a join.
		if (a instanceof StrConst || a instanceof IntConst || b instanceof StrConst || b instanceof IntConst)
			return new NullConst();
		Vector v = conditionTable(rifTable);
		Vector newv = Misc.vectorUnion(EsTables, InTables);
		if (Misc.compareTables(newv, v) && !Misc.compareTables(EsTables, v) && !Misc.compareTables(InTables, v))
			return this;
		return new NullConst();
	}

	/**
	 * Arithmetic filters nothing (1). A comparison of an attribute with an integer constant takes
	 * the covered fraction of the attribute's range (see posizione), e.g. x < 25 over [0,100]
	 * gives 0.25; without statistics 1/3.
	 */
	public double selectivity(Hashtable rifTable) throws DeadlockException {
		if (!IntValOp.isCompareOp(op))
			return 1;
		double frazione = -1;
		boolean minore = false; // true per attributo < costante
		if (a instanceof IdeExp && b instanceof IntConst) {
			frazione = posizione((IdeExp) a, ((IntConst) b).val, rifTable);
			minore = (op instanceof LtOp) || (op instanceof LeOp);
		}
		else if (b instanceof IdeExp && a instanceof IntConst) {
			frazione = posizione((IdeExp) b, ((IntConst) a).val, rifTable);
			// A constant on the left mirrors the operator, e.g. 50 > x means x < 50.
			minore = (op instanceof GtOp) || (op instanceof GeOp);
		}
		if (frazione < 0)
			return 1.0 / 3;
		// For example, x > 25 over [0,100] gives 1 - 0.25 = 0.75.
		return minore ? frazione : 1 - frazione;
	}

	/**
	 * Where the constant falls in the attribute's range, from 0 (at or below the minimum) to 1 (at
	 * or above the maximum), reading the minimum and maximum kept in SYSKEYS for a single-column
	 * index on the attribute; -1 when there is no such index or the bounds are not numbers.
	 */
	static double posizione(IdeExp ide, int costante, Hashtable rifTable) throws DeadlockException {
		// An aggregate has no stored range.
		if (ide instanceof AggregFunction)
			return -1;
		// rifTable maps the attribute name to its table. An unmapped name has no statistics.
		String table = (String) rifTable.get(ide.name);
		if (table == null)
			return -1;
		String attr = Misc.quotedString(ide.name);
		double frazione = -1;
		Vector indexs = GC_SYSINDEXS.getAllIndexs(table);
		// Every single-column index on the attribute is read. A later one overwrites the fraction
		// of an earlier one.
		for (int x = 0; x < indexs.size(); x++) {
			String index = (String) indexs.elementAt(x);
			Vector attrs = GC_SYSKEYS.getColName(index);
			if (attrs.size() == 1 && Misc.containsStringInVector(attrs, attr)) {
				try {
					double min = Double.parseDouble(GC_SYSKEYS.getMin(index, attr));
					double max = Double.parseDouble(GC_SYSKEYS.getMax(index, attr));
					// Equal bounds would divide by zero, so they give no estimate (-1).
					if (max > min) {
						// For example, min 0, max 200 and constant 50 give 0.25. Constants outside
						// the range are clamped to 0 or 1.
						frazione = (costante - min) / (max - min);
						if (frazione < 0) frazione = 0;
						if (frazione > 1) frazione = 1;
					}
				} catch (NumberFormatException e) {
					// limiti non numerici: nessuna stima
				}
			}
		}
		return frazione;
	}

	public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) throws DeadlockException {
		// Only a comparison without a sub-select can use an index.
		if (!IntValOp.isCompareOp(op) || b instanceof Select)
			return new NullConst();
		Expression A = a.selectConditionIndex(tab, index, attributes, rifTable);
		Expression B = b.selectConditionIndex(tab, index, attributes, rifTable);
		// Both sides come from the same (first) table, so the index cannot be used.
		if (a.conditionTable(rifTable).size() > 0 && b.conditionTable(rifTable).size() > 0
				  && ((String) a.conditionTable(rifTable).elementAt(0)).equals((String) b.conditionTable(rifTable).elementAt(0)))
			return new NullConst();
		// Two attributes where one has no table in rifTable cannot use the index.
		if (a instanceof IdeExp && b instanceof IdeExp
				  && (a.conditionTable(rifTable).size() == 0 || b.conditionTable(rifTable).size() == 0))
			return new NullConst();
		if (A instanceof NullConst && B instanceof NullConst)
			return new NullConst();
		return this;
	}

	public Vector selectAttributes() {
		return Misc.vectorUnion(a.selectAttributes(), b.selectAttributes());
	}

	public Vector getAttribute() {
		return selectAttributes();
	}

	public Expression findSottoselect() {
		if (b instanceof Select)
			return this;
		return new NullConst();
	}

	public Expression eliminateSottoselect() {
		if (b instanceof Select)
			return new NullConst();
		return this;
	}

	public void evalSottoselect(TyEnvVal venv) throws Exception {
		if (b instanceof Select) {
			// Pushed before the sub-select is evaluated.
			BDConnect.stack.push("   NESTED SUBQUERY PLAN _________________");
			((Select) b).isSubSelect = true;
			// iter must hold this plan before eval runs, because eval opens it for each outer row.
			iter = ((Select) b).eval(venv);
		}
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

	public boolean isConst() {
		return a.isConst() && b.isConst();
	}

	public boolean isConstWithGby(Vector attrGroup) {
		return a.isConstWithGby(attrGroup) && b.isConstWithGby(attrGroup);
	}

	public Vector getAggregFunc() {
		return Misc.vectorUnion(a.getAggregFunc(), b.getAggregFunc());
	}

	public int getNumOperations() {
		// Counts this node plus its operands. A sub-select on the right adds nothing.
		return 1 + a.getNumOperations() + ((b instanceof Expression) ? ((Expression) b).getNumOperations() : 0);
	}
}
