package phrase;

import GestConc.DeadlockException;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import meldaLio.Errors;
import meldaLio.Misc;

import type.BoolType;
import type.Type;

import value.BoolVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * OR node of a condition tree. Unlike AndExp, a disjunction cannot be split among the tables: it
 * is a selection only as a whole, once all its tables are available. normalize distributes OR over
 * AND, so a normalized condition is an AND of ORs whose conjuncts the optimizer can place one by
 * one.
 */
public class OrExp extends Expression {

	Expression a;
	Expression b;

	public OrExp(Expression a, Expression b){
		this.a=a;
		this.b=b;
	}

	/**
	 * (x AND y) OR z becomes (x OR z) AND (y OR z), and symmetrically on the right. A new tree is
	 * built; this node is left unchanged.
	 */
	public Expression normalize(){
		Expression op1 = a.normalize();
		Expression op2 = b.normalize();
		// The new ORs are normalized again, because the other operand may itself be an AND. For
		// example, (x AND y) OR (z AND w) ends as four ORs joined by ANDs.
		if (op1 instanceof AndExp)
			return new AndExp(new OrExp(((AndExp)op1).getLeftOperand(), op2).normalize(),
							  new OrExp(((AndExp)op1).getRightOperand(), op2).normalize());
		if (op2 instanceof AndExp)
			return new AndExp(new OrExp(op1, ((AndExp)op2).getLeftOperand()).normalize(),
							  new OrExp(op1, ((AndExp)op2).getRightOperand()).normalize());
		// No AND on either side: the OR is rebuilt from the normalized operands.
		return new OrExp(op1,op2);
	}

	public Expression EliminaNot() throws Exception {
		return new OrExp(a.EliminaNot(), b.EliminaNot());
	}

	/**
	 * Predicati di SELEZIONE: the whole disjunction, when seqTab covers all its tables.
	 */
	public Expression selectCondition(Vector seqTab, Hashtable rifTable){
		// selectCondition and eliminateCondition use the same test, so the whole OR lands in
		// exactly one of the two results.
		if (Misc.compareTables(seqTab, conditionTable(rifTable)))
			return this;
		return new NullConst();
	}

	public Expression eliminateCondition(Vector seqTab, Hashtable rifTable){
		if (Misc.compareTables(seqTab, conditionTable(rifTable)))
			return new NullConst();
		return this;
	}

	/**
	 * A join condition when its tables are covered by the two sides together but by neither side
	 * alone.
	 */
	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
		Vector v = conditionTable(rifTable);
		Vector newv = Misc.vectorUnion(EsTables, InTables);
		if (Misc.compareTables(newv, v) && !Misc.compareTables(EsTables, v) && !Misc.compareTables(InTables, v))
			return this;
		return new NullConst();
	}

	public String toString(){
		// Parenthesised, so that inside an AND the text parses back to the same tree.
		return "("+a.toString()+" or "+b.toString()+")";
	}

	public void toPrint(int dist, MyPrintWriter output) {
		// Indentation for the OR line; both operands print at the same depth as this node.
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) { SB.append(" "); }
		String spazi = SB.toString();

		output.append("(");
		a.toPrint(dist, output);
		output.append("\n");
		output.append(spazi+"  OR     ");
		b.toPrint(dist, output);
		output.append(")");
	}

	public String toWindow(int dist) {
		String output ="";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) { SB.append(" "); }
		String spazi = SB.toString();

		output += "(";
		output += a.toWindow(dist);
		output += "\n";
		output += spazi+"  OR     ";
		output += b.toWindow(dist);
		output += ")";
		return output;
	}

	/**
	 * Three-valued OR: true on either side gives true, otherwise unknown on either side gives
	 * unknown, otherwise false. b is skipped when a is true.
	 */
	public Value eval(TyEnvVal venv) throws Exception{
		BoolVal aval = (BoolVal) a.eval(venv);
		// Only a known true short-circuits. An unknown a still needs b, since b may be true.
		if (!aval.isUnknown() && aval.isTrue())
			return new BoolVal(true);
		BoolVal bval = (BoolVal) b.eval(venv);
		if (!bval.isUnknown() && bval.isTrue())
			return new BoolVal(true);
		// Reached only when neither side is a known true.
		if (aval.isUnknown() || bval.isUnknown())
			return new BoolVal();
		return new BoolVal(false);
	}

	public Type check(TyEnvType tenv)throws Exception{
		Type aRepT = a.check(tenv);
		Type bRepT = b.check(tenv);
		if ((aRepT instanceof BoolType) && (bRepT instanceof BoolType))
			return aRepT;
		Errors.typeError(toString(),"(boolean or boolean)","("+aRepT+" or "+bRepT+")");
		return null;
	}

	public Vector conditionTable(Hashtable rifTable){
		return Misc.vectorUnion(a.conditionTable(rifTable), b.conditionTable(rifTable));
	}

	public Vector getAggregFunc(){
		return Misc.vectorUnion(a.getAggregFunc(), b.getAggregFunc());
	}

	/**
	 * Independent sides: s1 + s2 - s1*s2, e.g. 0.1 and 0.5 give 0.55.
	 */
	public double selectivity(Hashtable rifTable) throws DeadlockException{
		double s1 = a.selectivity(rifTable);
		double s2 = b.selectivity(rifTable);
		return s1 + s2 - s1*s2;
	}

	/**
	 * An index lookup cannot serve a disjunction.
	 */
	public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) throws DeadlockException{
		return new NullConst();
	}

	public Vector selectAttributes(){
		return Misc.vectorUnion(a.selectAttributes(), b.selectAttributes());
	}

	public Vector getAttribute(){
		return selectAttributes();
	}

	public Expression getExpression(){
		return new NullConst();
	}

	public Expression findSottoselect(){
		// NullConst only when neither side contains a sub-select. Otherwise the whole OR is
		// reported.
		if (a.findSottoselect() instanceof NullConst && b.findSottoselect() instanceof NullConst)
			return new NullConst();
		return this;
	}

	/**
	 * A disjunction with a sub-select cannot be kept without it, so the whole OR goes.
	 */
	public Expression eliminateSottoselect(){
		if (findSottoselect() instanceof NullConst)
			return this;
		return new NullConst();
	}

	public Expression eliminateSubExpression(Expression subExpression){
		// An OR is kept whole: no part of it is removed.
		return this;
	}

	public void evalSottoselect(TyEnvVal venv) throws Exception{
	   a.evalSottoselect(venv);
	   b.evalSottoselect(venv);
	}

	public boolean isAggregFunction(){
		return a.isAggregFunction() || b.isAggregFunction();
	}

	public boolean isConst(){
		return a.isConst() && b.isConst();
	}

	public boolean isConstWithGby(Vector attrGroup){
		return a.isConstWithGby(attrGroup) && b.isConstWithGby(attrGroup);
	}

	public int getNumOperations(){
		// The OR itself is not counted, unlike PiuExp, which adds 1 for its own sum.
		return a.getNumOperations()+b.getNumOperations();
	}

	/**
	 * A disjunction binds no attribute, to another or to a constant.
	 */
	public Vector getTabellaLegami(){
		// Callers get null, not an empty Vector.
		return null;
	}

	public boolean isOrOfSimpleEqual() {
		return a.isOrOfSimpleEqual() && b.isOrOfSimpleEqual();
	}

	public boolean isAnd() {
		return false;
	}

	public boolean isOr() {
		return true;
	}

	public Expression getLeftOperand() {
		return a;
	}

	public Expression getRightOperand() {
		return b;
	}

	/**
	 * true absorbs the disjunction, false drops out, equal operands collapse.
	 */
	public Expression simplify(){
		Expression A = a.simplify();
		Expression B = b.simplify();
		// Operands are compared by their text. So two separately parsed "a = 1" collapse to one,
		// and the first is kept.
		if (A.toString().equals(B.toString()))
			return A;
		if (A instanceof BoolConst)
			return ((BoolConst)A).val ? A : B;
		if (B instanceof BoolConst)
			return ((BoolConst)B).val ? B : A;
		return new OrExp(A,B);
	}
}
