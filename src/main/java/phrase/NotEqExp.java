/*
 * Inequality predicate whose right side may be a scalar or a sub-select. When it is a sub-select,
 * evalSottoselect must run first: it builds the sub-select plan into iter, and eval then reads
 * that plan. eval hands the work to an EqExp and negates its result, and selectivity also uses an
 * EqExp. The optimizer hooks decide whether the predicate is a selection, a join condition or
 * neither. A predicate holding a sub-select is not a join condition, and its selectivity is taken
 * as 1.
 */
package phrase;

import GestConc.DeadlockException;

import catalog.BDConnect;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.sqlCommand.Select;

import meldaLio.Errors;
import meldaLio.Misc;

import type.BoolType;
import type.Type;

import value.BoolVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * Inequality predicate a <> b, the mirror of EqExp: the right side may be a scalar or a one-row
 * sub-select, and a NULL on either side gives unknown.
 */
public class NotEqExp extends Expression
{
   public Expression a;
   /**
    * Held as Phrase, not Expression, so the instanceof Select tests below pick between the scalar
    * and sub-select paths.
    */
   public Phrase b;//pu' essere anche un select

   public NotEqExp (Expression a, Phrase b)
   {this.a=a;this.b=b;}

   public String toString() {
	   if (b instanceof Select)
		   return (a.toString() + " <> " + "(" + b.toString() +")");
	   else
		   return (a.toString() + " <> " + b.toString());
   }

   public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		// dist + 8 spaces of indent for the parentheses, while the sub-select itself is printed at
		// dist + 9, one column further in.
		for(int x = 0; x < dist + 9 -1 ; x++)
			SB.append(" ");
		String spazi = SB.toString();

		output.append(a.toString());
		if (b instanceof Select) {
			output.append(" <> ");
			output.append("\n");
			output.append(spazi + "(");
			output.append("\n");
			b.toPrint(dist + 9, output);
			output.append("\n");
			output.append(spazi + ")");
		}
		else
			output.append(" <> " + b.toString());
   }

   /**
    * Three-valued: the negation of the equality, unknown staying unknown. The equality is
    * EqExp.eval itself, run on the sub-select plan in iter (set by evalSottoselect), which must
    * give at most one row; no row gives unknown.
    */
   public Value eval(TyEnvVal venv) throws Exception
   {  EqExp uguale = new EqExp(a, b);
      // The sub-select plan is handed over so EqExp reads its row from it, and is copied back
      // afterwards so this node keeps whatever state EqExp left in iter.
      uguale.iter = iter;
      BoolVal ok = (BoolVal) uguale.eval(venv);
      iter = uguale.iter;
      // Unknown stays unknown, so a NULL on either side never turns into true.
      if (ok.isUnknown())
         return ok;
      return new BoolVal(!ok.isTrue());
   }

   public Type check (TyEnvType tenv) throws Exception
   {  Type aType=a.check(tenv);
      // For a scalar, the check passes if either type is equivalent to the other.
      if (!(b instanceof Select)){
         Type bType=b.check(tenv);
         if (!(aType.isEquivTo(bType)) && !(bType.isEquivTo(aType)))
            Errors.typeError(toString(), aType.toString(), bType.toString());
      }
      else{
         // The sub-select is checked on a clone so its bindings do not leak into the outer
         // environment; here only one direction of equivalence is tested.
         TyEnvType copiaEnv=(TyEnvType)tenv.clone();
         Type bType=b.check(copiaEnv);
         if (!(bType.isEquivTo(aType)))
            Errors.typeError(toString(), aType.toString(), bType.toString());
      }
      exprType=new BoolType();
      return new BoolType();
   }

   public Vector conditionTable(Hashtable rifTable){
      return Misc.vectorUnion(a.conditionTable(rifTable), b.conditionTable(rifTable));
   }

   public Expression eliminateCondJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
      // A predicate holding a sub-select is never dropped by this step.
      if (b instanceof Select)
         return this;
      Vector v = conditionTable(rifTable);
      if (Misc.confronto(EsTables, v) || Misc.confronto(InTables, v))
         return this;
      return new NullConst();
   }

   public Expression eliminateCondition(Vector seqTab, Hashtable rifTable){
      if (Misc.compareTables(seqTab, conditionTable(rifTable)))
         return new NullConst();
      return this;
   }

   public Expression selectCondition(Vector seqTab, Hashtable rifTable){
      if (Misc.compareTables(seqTab, conditionTable(rifTable)))
         return this;
      return new NullConst();
   }

   public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
      // A constant on either side means the predicate cannot link two tables, so it is not a join
      // condition.
      if (a instanceof StrConst || a instanceof IntConst || b instanceof StrConst || b instanceof IntConst)
         return new NullConst();
      Vector v = conditionTable(rifTable);
      Vector newv = Misc.vectorUnion(EsTables, InTables);
      // A join condition references tables covered by both sides together but by neither alone,
      // e.g. R.x <> S.y with EsTables {R} and InTables {S}.
      if (Misc.compareTables(newv, v) && !Misc.compareTables(EsTables, v) && !Misc.compareTables(InTables, v))
         return this;
      return new NullConst();
   }

   /**
    * The complement of the equality estimate, e.g. 1 - 0.10 = 0.90.
    */
   public double selectivity(Hashtable rifTable) throws DeadlockException {
      // No estimate is made for a sub-select, so it is assumed to keep every record.
      if (b instanceof Select)
         return 1;
      return 1 - new EqExp(a, b).selectivity(rifTable);
   }

   /**
    * An index cannot look up an inequality.
    */
   public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) {
      return new NullConst();
   }

   public Vector selectAttributes() {
      return Misc.vectorUnion(a.selectAttributes(), b.selectAttributes());
   }

   public Vector getAttribute() {
      return selectAttributes();
   }

   public Expression findSottoselect(){
      if (b instanceof Select)
         return this;
      return new NullConst();
   }

   public Expression eliminateSottoselect(){
      if (b instanceof Select)
         return new NullConst();
      return this;
   }

   public Expression eliminateSubExpression(Expression subExpression){
      return this;
   }

   public Expression getExpression(){
      return new NullConst();
   }

   public void evalSottoselect(TyEnvVal venv) throws Exception
   {
      if (b instanceof Select){
         // A label goes onto BDConnect.stack before the nested plan is built, marking where that
         // plan begins.
         BDConnect.stack.push("   NESTED SUBQUERY PLAN _________________");
         ((Select)b).isSubSelect = true;
         // This plan is what eval later passes to EqExp.
         iter=((Select)b).eval(venv);
      }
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

   public Vector getAggregFunc(){
      return Misc.vectorUnion(a.getAggregFunc(), b.getAggregFunc());
   }

   public int getNumOperations(){
      // Counts as a single operation, whatever its operands hold.
      return 1;
   }

   public String toWindow(int dist)
   {
      String output = "";
      StringBuffer SB = new StringBuffer();
      for(int x = 0; x < dist + 9 -1 ; x++)
         SB.append(" ");
      String spazi = SB.toString();

      output = output + a.toString();
      if (b instanceof Select) {
         output = output + " <> \n" + spazi + "( \n";
         output = output + b.toWindow(dist+9);
         output = output + "\n" + spazi + ")";
      }
      else
         output = output + " <> " + b.toString();
      return output;
   }
}
