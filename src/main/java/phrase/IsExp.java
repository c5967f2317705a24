/*
 * Represents an IS test whose result is true exactly when the left operand evaluates to `NullVal`.
 * The right operand is type-checked against the left but never evaluated. Like the other
 * predicates, it is placed as a selection or join condition by the tables its two sides reference
 * through `rifTable`. Selectivity is estimated from the selectivities of both sides.
 * `getTabellaLegami` reports identifier bindings for simple identifier/identifier or
 * identifier/constant forms.
 */
package phrase;

import GestConc.DeadlockException;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.sqlCommand.Select;

import meldaLio.Errors;
import meldaLio.Misc;
import meldaLio.StringPair;

import type.BoolType;
import type.Type;

import value.BoolVal;
import value.NullVal;
import value.Value;

import windows.MyPrintWriter;

//////////////////////////////////////////////////TITOLO ISEXPRESSION

public class IsExp extends Expression{

  /**
   * The operand tested for null.
   */
  public Expression a;//===IdeExp
  /**
   * The right side, used in type checking and table or attribute analysis but not in `eval`.
   */
  public Phrase b;//===BoolConst

  public IsExp(Expression a, Phrase b)
  {
    this.a=a;
    this.b=b;
  }

  //////////////////////////////////////////////////////////////////////stringa
  public String toString()
  {
    return a.toString()+" IS "+b.toString();
  }

  //////////////////////////////////////////////////////////////////////toPrint
  public void toPrint(int dist, MyPrintWriter output)
  {
    StringBuffer SB= new StringBuffer();
    for(int x = 0;x < dist+9-1; x++)
      SB.append(" ");
    String spazi=SB.toString();

	  output.append(a.toString());
    output.append(" IS " + b.toString());

  }

  //////////////////////////////////////////////////////////////////////valutazione
  
  public Value eval(TyEnvVal venv) throws Exception
  {
	// Only `a` is evaluated; the outcome does not depend on `b`.
	Value aVal = a.eval(venv);
	if(aVal instanceof NullVal)
		return new BoolVal(true);
	else
		return new BoolVal(false);

  }

  //////////////////////////////////////////////////////////////////////controlloerrori
  public Type check(TyEnvType tenv) throws Exception{

    Type aType = a.check(tenv);
    Type bType = b.check(tenv);

    // The equivalence test is tried in both directions, so either side may be the more general
    // type.
    if ((!(aType.isEquivTo(bType)))&&(!(bType.isEquivTo(aType))))
     Errors.typeError(this.toString(), aType.toString(), bType.toString());

    return new BoolType();
  }

   //////////////////////////////////////////////////////////////////////findCondizioni

  public Vector conditionTable(Hashtable rifTable){
    Vector v1 = new Vector();
    Vector v2 = new Vector();
    Vector v = new Vector();

    v1 = a.conditionTable(rifTable);
    v2 = b.conditionTable(rifTable);

    v = Misc.vectorUnion(v1, v2);
    return v;
  }


  public Expression eliminateCondJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
    Expression condizione = new NullConst();
    Vector v = new Vector();
    // A subquery on the right keeps the condition without looking at tables.
    if(b instanceof Select)
    {
    return this;
    }
    v = conditionTable(rifTable);
    // Kept when `Misc.confronto` matches the referenced tables against either the outer or the
    // inner table list.
    if(Misc.confronto(EsTables, v) || Misc.confronto(InTables, v))
    {
     condizione = this;
    }
    return condizione;
  }

  public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
    Vector v = new Vector();
    v = conditionTable(rifTable);

    if(Misc.compareTables(seqTab, v))
    return new NullConst();
    else return this;
  }

  public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
    Expression condizione = new NullConst();
    Vector v = new Vector();
    v = conditionTable(rifTable);

    if(Misc.compareTables(seqTab, v))
    {
     condizione = this;
    }
    return condizione;
  }

  public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
    Expression condizione = new NullConst();
    Vector v = new Vector();
    v = conditionTable(rifTable);
    // A join condition must be covered by the union of both table lists but by neither list alone.
    // If either list alone suffices, the condition is not treated as a join.
    Vector newv = Misc.vectorUnion(EsTables, InTables);

    if(Misc.compareTables(newv, v))
    {
      if((Misc.compareTables(EsTables, v))||(Misc.compareTables(InTables, v)))
        return new NullConst();
      else
        condizione = this;
    }


    return condizione;
  }
  //////////////////////////////////////////////////////////////////////calcolaselectivity

  public double selectivity(Hashtable rifTable) throws DeadlockException{

    double fs;

    fs = 1;
    // Two identifiers take the smaller estimate. Otherwise the larger is used, e.g. an identifier
    // at 0.1 against an `IntConst` at 0.0 gives 0.1.
    if ((a instanceof IdeExp)&&(b instanceof IdeExp))
     return Math.min(a.selectivity(rifTable), b.selectivity(rifTable));

  if(a.selectivity(rifTable) > b.selectivity(rifTable))
  {
  return a.selectivity(rifTable);
  }
  return b.selectivity(rifTable);
  }//selectivity

    //////////////////////////////////////////////////////////////////////selectConditionIndex

  public Expression selectConditionIndex(Vector TabEv, String index, Vector attributi,Hashtable rifTable) throws DeadlockException{
    Expression leftCond = a.selectConditionIndex(TabEv, index, attributi, rifTable);
    Expression rightCond = b.selectConditionIndex(TabEv, index, attributi, rifTable);

    // Both sides tied to the same first table give no index condition, and neither does an
    // identifier with no table mapping.
    if((a.conditionTable(rifTable).size() > 0) &&
    (b.conditionTable(rifTable).size() > 0) &&
    ((String)a.conditionTable(rifTable).elementAt(0)).equals((String)b.conditionTable(rifTable).elementAt(0)))
      return new NullConst();
    if((a instanceof IdeExp)&&(b instanceof IdeExp)&&
    ((a.conditionTable(rifTable).size() == 0) || (b.conditionTable(rifTable).size() == 0)))
      return new NullConst();
    // Otherwise the whole predicate is returned if either side matched the index.
    if ((leftCond instanceof NullConst) && (rightCond instanceof NullConst))
      return new NullConst();
    else
      return this;
  }

 //////////////////////////////////////////////////////////////////////attributoevidenza
  public Vector selectAttributes() {
    Vector v1= new Vector();
    Vector v2= new Vector();
    v1 = a.selectAttributes();
    v2 = b.selectAttributes();
    Vector newv = Misc.vectorUnion(v1, v2);
    return newv;
  }

public Expression eliminateSubExpression(Expression subExpression){
	  
	  return this;
	  
  }
public Expression getExpression(){
  return this;
}

//isAggregFunction: vero se a o b contengono una funzione di aggregazione
public boolean isAggregFunction(){
	  
		if(a.isAggregFunction()) return true;
		
		if(b.isAggregFunction()) return true;
		
		return false;
	  
  }
  
//isConst: vero se a e b sono costanti
public boolean isConst(){
		
		if ((a.isConst()) && (b.isConst())) return true;
		else return false;

	}

	
//	isConstWithGby: vero se a e b sono costanti rispetto al group by
public boolean isConstWithGby(Vector attrGroup){ 
  
  if (a.isConstWithGby(attrGroup) && b.isConstWithGby(attrGroup))
    return true;
  else return false;
}


public Vector getAggregFunc() { 
	
		Vector v1, v2, v;
		v1=a.getAggregFunc();
		v2=b.getAggregFunc();
		v=Misc.vectorUnion(v1, v2);
		return v;
}

	@Override
	public int getNumOperations() {
		return 1;
	}
	/**
	 * Gives (a, b) for two identifiers, and (identifier, "") for an identifier against a
	 * `BoolConst`, `IntConst` or `StrConst`, on either side. Any other shape returns null.
	 */
	public Vector getTabellaLegami(){
		  Vector v= new Vector(0, 1);

	    if(a instanceof IdeExp){  //espressione di base
	      if((b instanceof IdeExp)){
	        v.addElement(new StringPair(a.toString(),b.toString()));
	      }
	      else if((b instanceof BoolConst) || (b instanceof IntConst) || (b instanceof StrConst) ){
					v.addElement(new StringPair(a.toString(), ""));
				}
      	else return null;
	      return v;
	    }
	    if(b instanceof IdeExp){  //espressione di base
	      if((a instanceof BoolConst) || (a instanceof IntConst) || (a instanceof StrConst) ){
					v.addElement(new StringPair(b.toString(), ""));
				}
      	else return null;
	      return v;
	    }
	    else return null;


	  }
	
	public String toWindow(int dist){
		
		//VARIABILI
		String output = "";
		  StringBuffer SB= new StringBuffer();
		    for(int x = 0;x < dist+9-1; x++)
		      SB.append(" ");
		    String spazi=SB.toString();

	    //IMPLEMENTAZIONE
	    	  
	      output = output +  a.toString();
	    output = output + " IS " + b.toString();

	    
		return output;	  
	}
	
	/**
	 * Always reports true.
	 */
	public boolean isAndOfEqual(){
		  return true;

	  }

	  /**
	   * False only when both sides are identifiers.
	   */
	  public boolean isOrOfSimpleEqual(){
		  if((this.a instanceof IdeExp) && (this.b instanceof IdeExp))
		    	return false;
		    else
		      return true;
	  }
  
}//IsExp
