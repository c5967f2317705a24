/*
 * Models an SQL equality test between an expression and either another phrase or a single-column
 * subselect, and serves both execution and the optimizer. For a subselect, evalSottoselect must
 * run first: it builds the subquery plan and stores it in the inherited iter field, which eval
 * then opens, reads one row from and closes. check type-checks both sides, and eval applies
 * three-valued logic. The remaining methods let the planner classify the condition as a selection,
 * join or index condition, estimate its selectivity from catalog index statistics, and extract
 * attribute bindings.
 */
package phrase;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import opt.OptimizerOptions;

import phrase.sqlCommand.Select;

import meldaLio.Errors;
import meldaLio.Misc;
import meldaLio.StringPair;

import type.BoolType;
import type.Type;

import value.BoolVal;
import value.NullVal;
import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class EqExp extends Expression
{
   public Expression a;
   public Phrase b;//pu' essere anche un select
   
   public EqExp (Expression a, Phrase b)
   {this.a=a;this.b=b;}
   
   /**
    * A subselect on the right is wrapped in parentheses so the printed condition stays readable as
    * SQL.
    */
   public String toString() {
	   if (b instanceof Select){
		   return (a.toString() + " " + " = " + " " + "(" + b.toString() +")");
	   }
	   else {
		   return (a.toString() + " " + " = " + " " + b.toString());
	   }
   }
   
   public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer(); 
		// Indents by dist+8 spaces, so dist 0 gives 8 spaces, while the nested select is printed
		// at dist+9, one column further in than its parentheses.
		for(int x = 0; x < dist + 9 -1 ; x++)
			SB.append(" ");
		String spazi = SB.toString(); 
			
		output.append(a.toString());
		if (b instanceof Select) {
			output.append(" = ");
			output.append("\n");
			output.append(spazi + "(");
			output.append("\n");
			b.toPrint(dist + 9, output);
			output.append("\n");
			output.append(spazi + ")");
		}
		else{
			output.append(" = " + b.toString());		
		}
		 		
   }

   public Value eval(TyEnvVal venv) throws Exception
   {  Value aVal=a.eval(venv);
   
      // A null on either side makes the result the no-argument BoolVal, the same value used below
      // for an unknown comparison.
      if (aVal instanceof NullVal || b instanceof NullConst)
         return new BoolVal();
      if (!(b instanceof Select))
      {  iter = b.eval(venv);
         BoolVal test = aVal.isEqTo3L(iter); 
			BoolVal ok; 
			// Collapses the three-valued comparison into a fresh BoolVal: unknown stays unknown,
			// otherwise true or false.
			if (test.isUnknown()) 
				ok = new BoolVal(); 
			else
				ok = new BoolVal(test.isTrue());
				
         return ok;
      }
      else // b è un operatore
      {  
         // The operator in iter must already exist, built by evalSottoselect. It is opened on a
         // clone so that rows bound by the subquery do not leak into the caller's environment.
         TyEnvVal copiaEnv=(TyEnvVal)venv.clone();
         ((PhysicalOperator)iter).open(copiaEnv);
         BoolVal ok;

         // An empty subselect yields unknown rather than false.
         if (((PhysicalOperator)iter).isDone())
            ok = new BoolVal();
         else
         {
            ((PhysicalOperator)iter).next(copiaEnv);
            // Only the first projected attribute is compared, and the cast requires it to be a
            // plain identifier.
            IdeExp ideAttr=(IdeExp)((Select)b).prjAttrs.elementAt(0); 
            Value ideval = ideAttr.eval(copiaEnv);
            BoolVal test = ideval.isEqTo3L(aVal);
				if (test.isUnknown()) 
					ok = new BoolVal();
				else 
					ok = new BoolVal(test.isTrue());
            // After one row has been consumed, any remaining row is an execution error, so the
            // subselect must act as a scalar.
            if (!((PhysicalOperator)iter).isDone())
               Errors.execError("There are more than a record in the subselect");
         }
         ((PhysicalOperator)iter).close();
         
         return ok;   
      }    
   }

   /**
    * For a plain operand, equivalence in either direction is accepted. A subselect is checked in a
    * cloned type environment and must be equivalent to a's type.
    */
   public Type check (TyEnvType tenv) throws Exception
   {  Type aType=a.check(tenv);
      if (!(b instanceof Select)){
         Type bType=b.check(tenv);
         if (!(aType.isEquivTo(bType)) && !(bType.isEquivTo(aType)))
         Errors.typeError(toString(), aType.toString(), bType.toString());
		}
      else{
         TyEnvType copiaEnv=(TyEnvType)tenv.clone();         
			Type bType=b.check(copiaEnv);
			if (!(bType.isEquivTo(aType)))
				Errors.typeError(toString(), aType.toString(), bType.toString());
      }
      
      exprType=new BoolType();
      return new BoolType();
   }
   
   /**
    * The tables referenced by the condition are the union of those found on each side.
    */
   public Vector conditionTable(Hashtable rifTable){
			Vector v1 = a.conditionTable(rifTable);
			Vector v2 = b.conditionTable(rifTable);
			
			Vector v = Misc.vectorUnion(v1, v2);
			return v;
	}

	/**
	 * Conditions with a subselect are always kept. Any other condition is kept only when
	 * Misc.confronto matches its tables against EsTables or InTables. A NullConst result means the
	 * condition is dropped.
	 */
	public Expression eliminateCondJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
		Expression condizione = new NullConst();
		Vector v = new Vector();
		if (b instanceof Select) {
			condizione = this;
		}
		else {
			v = conditionTable(rifTable);
			if ( Misc.confronto(EsTables, v) || Misc.confronto(InTables, v) )
				condizione = this;
		}		
		return condizione;
	}
	
	/**
	 * The complement of selectCondition: when Misc.compareTables accepts the condition's tables,
	 * the condition is removed by returning NullConst.
	 */
	public Expression eliminateCondition(Vector seqTab, Hashtable rifTable){
		Vector v = new Vector();
		v = conditionTable(rifTable);		
		if( Misc.compareTables(seqTab, v) ) {
			return new NullConst();
		}
		else
			return this;
	}

	public Expression selectCondition(Vector seqTab, Hashtable rifTable){
		Expression condizione = new NullConst();
		Vector v = new Vector();
		v = conditionTable(rifTable);
		if( Misc.compareTables(seqTab, v) ) {
			condizione = this;
		}
		return condizione;
	}

	// condizione di join se è del tipo Ide = Ide e v1=v2 non è contenuto in ne EsTables, ne in InTables
	// (altrimenti si ripetono condizioni)
	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
		// A comparison with an integer or string constant on either side is never a join.
		// Otherwise the condition is a join when its tables are covered by the union of EsTables
		// and InTables but by neither vector alone.
		Expression condizione = new NullConst();
		Vector v = new Vector();
		if (a instanceof StrConst  || a instanceof IntConst || b instanceof StrConst || b instanceof IntConst){
			return condizione;
		}
		v = conditionTable(rifTable);
		Vector newv = Misc.vectorUnion(EsTables, InTables);
		
		if ( Misc.compareTables(newv, v) && !Misc.compareTables(EsTables, v) && !Misc.compareTables(InTables, v) ) {
			condizione = this;
		}
		return condizione;
	}
	
	/**
	 * Default estimate is 0.10, also used for attribute = attribute. For attribute = constant, the
	 * attribute's table comes from rifTable, and any index on exactly that one column sets the
	 * estimate to 1/nKey. For example, 50 keys gives 0.02. When several indexes qualify, the last
	 * one scanned wins.
	 */
	public double selectivity(Hashtable rifTable) throws DeadlockException {
		double fs = 0.10;
		int nKey = 0;
		String table = null;
		String aOrbname = null;
		if (a instanceof IdeExp && b instanceof IdeExp){
			return fs;
		}
		if (a instanceof IdeExp && (b instanceof IntConst || b instanceof StrConst)){
			aOrbname = ((IdeExp)a).name;
			table = (String)rifTable.get(aOrbname);
		}
		else if (b instanceof IdeExp && (a instanceof IntConst || a instanceof StrConst)){
			aOrbname = ((IdeExp)b).name;
			table = (String)rifTable.get(aOrbname);
		}
		Vector indexs = GC_SYSINDEXS.getAllIndexs(table);
		for (int x=0; x < indexs.size(); x++) {
			String index = (String)indexs.elementAt(x);
			Vector attrs = GC_SYSKEYS.getColName(index);
			// verifica che l'attributo dell'espressione sia l'unico attributo dell'indice e che sia aOrbname
			if (attrs.size()==1 && Misc.containsStringInVector(attrs, Misc.quotedString(aOrbname))){
				Misc.quotedString(aOrbname);
				nKey = GC_SYSINDEXS.getNKey(index);
				fs = 1.0 / nKey;
			}
		}
		return fs;
	}

	public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) throws DeadlockException {
		// Both sides are visited first; A and B are used only in the final test.
		Expression A = a.selectConditionIndex(tab, index, attributes, rifTable);
		Expression B = b.selectConditionIndex(tab, index, attributes, rifTable);
		// Both sides referencing the same first table means the condition is not usable for an
		// index lookup.
		if (a.conditionTable(rifTable).size()>0 && b.conditionTable(rifTable).size()>0 && ((String)a.conditionTable(rifTable).elementAt(0)).equals((String)b.conditionTable(rifTable).elementAt(0)))
			return new NullConst();
		// An attribute = attribute comparison where one side has no table in rifTable is also
		// rejected.
		if (a instanceof IdeExp && b instanceof IdeExp && (a.conditionTable(rifTable).size()==0 || b.conditionTable(rifTable).size()==0))
			return new NullConst();
		// Between two tables only attribute = attribute: the index is searched with the bare value.
		if (!(a instanceof IdeExp && b instanceof IdeExp) && a.conditionTable(rifTable).size()>0 && b.conditionTable(rifTable).size()>0)
			return new NullConst();
		// The condition is kept only if at least one side matched the index.
		if (A instanceof NullConst && B instanceof NullConst)
			return new NullConst();
		else
			return this;
	}
	/**
	 * Attributes used by the condition are the union of both sides' attributes.
	 */
	public Vector selectAttributes() {
		Vector v1 = new Vector();
		Vector v2 = new Vector();
		v1 = a.selectAttributes();
		v2 = b.selectAttributes();
		Vector newv = Misc.vectorUnion(v1, v2);
		return newv;
	}
	
	public Vector getAttribute() {
		return selectAttributes();
	}

	public Expression findSottoselect(){
		if(b instanceof Select){
			return this;
		}
		return new NullConst();
	}
		
  public Expression getExpression(){
		return new NullConst();
	}
	
	/**
	 * Rebuilds the equality from each side's getExpression, so b must be an Expression here.
	 */
	public Expression getExpressionH(){
		Expression bexp = ((Expression)b).getExpression();
		Expression aexp = a.getExpression();
		return new EqExp(aexp, bexp);
	}

  /**
   * The inverse of findSottoselect: a condition with a subselect becomes NullConst and is removed.
   */
  public Expression eliminateSottoselect(){
		if(b instanceof Select){
			return new NullConst();
		}
		return this;
	}
	
	public Expression eliminateSubExpression(Expression subExpression){
    return this;
	}
	
	
   /**
    * Must be called before eval when b is a Select. It logs a plan header on BDConnect.stack,
    * marks the select as nested and stores its evaluated plan in iter.
    */
   public void evalSottoselect(TyEnvVal venv) throws Exception
   { 
		 if (OptimizerOptions.DEBUG) {
			 System.out.println("\n>>>>>>>>>>>>EqExpr evalSottoselect INIZIO  \na = " + a + "\nb = " + b + "\nb class = " + b.getClass().getName());
		 }
			if (b instanceof Select){ 
				BDConnect.stack.push("   NESTED SUBQUERY PLAN _________________");
				((Select)b).isSubSelect = true;				
				iter=((Select)b).eval(venv);
			}
		 if (OptimizerOptions.DEBUG) {
			 System.out.println("\n+++++++EqExpr evalSottoselect FINE  \npiano = " + iter);
		 }
   }
	
	public boolean isAggregFunction(){    
		if(a.isAggregFunction()){
			return true;
		}
		if(b.isAggregFunction()){
			return true;
		}
		return false;
	}
	
	/**
	 * Constant only when both operands are constant.
	 */
	public boolean isConst(){
		if (a.isConst() && b.isConst())
			return true;
		return false;
	}

	public boolean isConstWithGby(Vector attrGroup){
		return a.isConstWithGby(attrGroup) && b.isConstWithGby(attrGroup);
	}
	
	/**
	 * Decided purely by text, so "x = x" counts as true without evaluation.
	 */
	public boolean isTrue(){
		if (a.toString().equals(b.toString()))
			return true;
		return false;
	}
	
	/**
	 * When one side is an integer or string constant, only the other side's aggregate functions
	 * are collected.
	 */
	public Vector getAggregFunc(){
		if (b instanceof IntConst  || b instanceof StrConst )
			return a.getAggregFunc();
		else if (a instanceof IntConst  || a instanceof StrConst )
			return b.getAggregFunc();
		else {
			Vector v1 = a.getAggregFunc();
			Vector v2 = b.getAggregFunc();
			Vector v = Misc.vectorUnion(v1, v2); 		
			return v;
		}
	}
	
	public int getNumOperations(){
		return 1;
	}
	
	/**
	 * Returns name pairs: ide = ide gives both names, and ide = constant gives the name with an
	 * empty partner, the identifier always first. Any other shape returns null, not an empty
	 * vector.
	 */
	public Vector getTabellaLegami() {
		Vector v = new Vector(0,1);
		
		if (a instanceof IdeExp) {
			if (b instanceof IdeExp) {
				v.addElement(new StringPair(a.toString(), b.toString()));
			}
			else if (b instanceof BoolConst || b instanceof IntConst || b instanceof StrConst) {
				v.addElement(new StringPair(a.toString(), ""));
			}
			else return null;
			return v;
		}
		else if (b instanceof IdeExp) {
			if (a instanceof BoolConst || a instanceof IntConst || a instanceof StrConst) {
				v.addElement(new StringPair(b.toString(), ""));				
			}
			else return null;
			return v;
		}
		else
			return null;
	}

	/**
	 * Same shapes as getTabellaLegami, but a constant on the left is swapped behind the
	 * identifier, and unmatched shapes give an empty vector instead of null.
	 */
	public Vector<Phrase> getLegamiConstanti() {
		Vector<Phrase> v = new Vector<Phrase>(0,1);

		if(a instanceof IdeExp) {
			if(b instanceof IdeExp) v.addElement(new EqExp(a,b));
			else if(b instanceof BoolConst || b instanceof IntConst || b instanceof StrConst)
						 v.addElement(new EqExp(a,b));
		}
		else if(b instanceof IdeExp) {
			 if(a instanceof BoolConst || a instanceof IntConst || a instanceof StrConst)
						 v.addElement(new EqExp((IdeExp)b,a));
		}
		return v;
	}

	/**
	 * Builds the same layout as toPrint, but as a String.
	 */
	public String toWindow(int dist)
	{
		String output = "";
		   StringBuffer SB = new StringBuffer(); 
		   for(int x = 0; x < dist + 9 -1 ; x++)
			SB.append(" ");
		   String spazi = SB.toString(); 
			
		output = output + a.toString();
		if (b instanceof Select) {
			output = output + " = \n" + spazi + "( \n";
			output = output + b.toWindow(dist+9);
			output = output + "\n" + spazi + ")";
		}
		else{
			output = output + " = " + b.toString();		
		}
		return output;
	}

 public boolean isAndOfEqual(){
	 return true;
 }
 
 /**
  * False only for ide = ide; any comparison involving a non-identifier counts as a simple
  * equality.
  */
 public boolean isOrOfSimpleEqual(){
	 if (a instanceof IdeExp && b instanceof IdeExp)
		 return false;
	 return true;
 }
 
}
