/*
 * Models an SQL EXISTS predicate over a subselect. evalSottoselect builds the subquery plan into
 * the inherited iter field, and eval later opens it on a cloned environment, yielding true when at
 * least one row is produced. Both methods switch off the global
 * OptimizerOptions.SortMergeAvailable flag while working and restore its saved value afterwards.
 * check requires the subselect to produce a relation type.
 */
package phrase;

import catalog.BDConnect;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import opt.OptimizerOptions;

import phrase.sqlCommand.Select;

import meldaLio.Errors;
import meldaLio.Misc;

import type.BoolType;
import type.RelType;
import type.Type;

import value.BoolVal;
import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class ExistExp extends Expression
{
   Phrase sottoselect;
   
   public ExistExp(Phrase sottoselect)
   {this.sottoselect=sottoselect;}

   public String toString()
   {  StringBuffer SB=new StringBuffer();
      SB.append("exists (");
      SB.append(sottoselect.toString());
      SB.append(")");
      return SB.toString();
   }

	public void toPrint(int dist, MyPrintWriter output)
	{
		   StringBuffer SB = new StringBuffer(); 
		   for(int x = 0; x < dist + 9 -1 ; x++)
			SB.append(" ");
		   String spazi = SB.toString(); 
		
		output.append("EXISTS ");
		output.append("\n");
		output.append(spazi + "(");
		output.append("\n");
		sottoselect.toPrint(dist+9, output);
		output.append("\n");
		output.append(spazi + ")");
	}

	/**
	 * The tables referenced are exactly those of the subselect.
	 */
	public Vector conditionTable(Hashtable rifTable){
			Vector v = sottoselect.conditionTable(rifTable);
			return v;
	}

	public Expression selectCondition(Vector seqTab, Hashtable rifTable){
			Vector v = new Vector();
			Expression condizione = new NullConst();
			v = conditionTable(rifTable);
			if( Misc.compareTables(seqTab, v) ) {
				condizione = this;
			}
			return condizione;
	}
		
	/**
	 * An EXISTS condition is never treated as a join condition.
	 */
	public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
			return new NullConst();
		}
	
	public Expression eliminateCondition(Vector seqTab, Hashtable rifTable){
		Vector v = new Vector();
		v = conditionTable(rifTable);		
		if( Misc.compareTables(seqTab, v) ) {
			return new NullConst();
		}
		else
			return this;
	}
	
	/**
	 * The subselect is checked in a cloned type environment so its bindings stay local.
	 */
	public Type check (TyEnvType tenv) throws Exception
      {  TyEnvType copiaenv=(TyEnvType)tenv.clone();
		  Type tipo=sottoselect.check(copiaenv);
		if (!(tipo instanceof RelType))
			Errors.typeError(toString(), "RelType", tipo.toString());
		return new BoolType();
	}

	public Value eval(TyEnvVal venv) throws Exception
      {  
			BoolVal ok=new BoolVal(false);
		
			// The flag is saved first and restored before returning. An exception in between
			// leaves it switched off.
			boolean SelectedSortMergeAvailable = OptimizerOptions.SortMergeAvailable;
			if (SelectedSortMergeAvailable)
				OptimizerOptions.SortMergeAvailable = false;
	
			TyEnvVal copiaEnv=(TyEnvVal)venv.clone();
			((PhysicalOperator)iter).open(copiaEnv);
			// Only emptiness is tested, and no row is fetched: any pending row makes the result
			// true.
			if (!((PhysicalOperator)iter).isDone())
				ok = new BoolVal(true);
			((PhysicalOperator)iter).close();
			OptimizerOptions.SortMergeAvailable = SelectedSortMergeAvailable;
			return ok;
	}


 /**
  * A selectivity of 1.0 means the planner assumes the predicate filters nothing.
  */
 public double selectivity(Hashtable rifTable) {
		double fs = 1.0;
		return fs;
	}

 public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) {
		return new NullConst();
	}
	
	public Vector selectAttributes() {
		return sottoselect.selectAttributes();
	}
	
	public Expression findSottoselect(){
		return this;
	}
	
	public Expression eliminateSottoselect(){
		return new NullConst();
	}
	
	public Expression eliminateSubExpression(Expression subExpression){
    return this;
	}

	/**
	 * Must run before eval, since eval opens the operator stored in iter here.
	 */
	public void evalSottoselect(TyEnvVal venv) throws Exception{
			boolean SelectedSortMergeAvailable = OptimizerOptions.SortMergeAvailable;
			if (SelectedSortMergeAvailable)
				OptimizerOptions.SortMergeAvailable = false;

			BDConnect.stack.push("   NESTED SUBQUERY PLAN _________________");
		
				((Select)sottoselect).isSubSelect = true;				
				iter=((Select)sottoselect).eval(venv);

			OptimizerOptions.SortMergeAvailable = SelectedSortMergeAvailable;
		}

	public boolean isConst(){return false;}

	public Expression getExpression(){
		return new NullConst();
	}

	public int getNumOperations(){
		return 1;
	}

	public String toWindow(int dist)
	{
		String output = "";
		   StringBuffer SB = new StringBuffer(); 
		   for(int x = 0; x < dist + 9 -1 ; x++)
			SB.append(" ");
		   String spazi = SB.toString(); 
		
		output = output +"EXISTS \n";
		output = output + spazi + "( \n";
		output = output + sottoselect.toWindow(dist + 9);
		output = output + "\n" + spazi + ")";
		return output;
	}
}
