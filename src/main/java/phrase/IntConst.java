/*
 * Represents an integer literal in an expression tree. It evaluates to an `IntVal` of its value
 * and checks as `IntType`. For the optimizer it refers to no table and no attribute: it is never
 * picked out as a selection or join condition, never eliminated and never usable with an index.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import type.IntType;
import type.Type;

import value.IntVal;
import value.Value;

import windows.MyPrintWriter;

//////////////////////////////////////////////////TITOLO INTCONST

public class IntConst extends Expression{

 public int val;


  public IntConst(int val)
  {
    this.val=val;
  }

  //////////////////////////////////////////////////////////////////////stringa

 	public String toString()
  {
	return String.valueOf(val);
  }

  //////////////////////////////////////////////////////////////////////toPrint

   public void toPrint(int dist, MyPrintWriter output)
  {
    output.append(String.valueOf(val));
  }

  //////////////////////////////////////////////////////////////////////valutazione

  public Value eval(TyEnvVal venv)throws Exception{
	return new IntVal(val);
  }

  //////////////////////////////////////////////////////////////////////controlloerrori

  public Type check(TyEnvType tenv){
	return new IntType();
  }

  //////////////////////////////////////////////////////////////////////findCondizioni
  public Vector conditionTable(Hashtable rifTable){
    Vector v = new Vector();
    return v;
  }

  /**
   * A constant is never removed from the remaining conditions.
   */
  public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
    return this;
  }

  /**
   * A constant alone is never returned as a selection condition.
   */
  public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
    return new NullConst();
  }

  public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
    return new NullConst();
  }

  //////////////////////////////////////////////////////////////////////calcolaselectivity
  public double selectivity(Hashtable rifTable) {
    // Selectivity 0.0, so under `IsExp`, which keeps the larger value when not both sides are
    // identifiers, the other side's estimate decides.
    return 0.0;
  }

  //////////////////////////////////////////////////////////////////////selectConditionIndex

  public Expression selectConditionIndex(Vector TabEv, String index, Vector attributo, Hashtable rifTable){
    return new NullConst();
  }
  
  /**
   * A literal contributes no attributes.
   */
  public Vector getAttribute(){
	  
	  return selectAttributes();
	  
  }

  //////////////////////////////////////////////////////////////////////attributoevidenza
  public Vector selectAttributes() {
    Vector v = new Vector();
    return v;
  }

  public Expression eliminateSubExpression(Expression subExpression){
	  
	  return this;
	  
  }
  
  
  public Expression getExpression(){
	  
	  // Returns a new node with the same value.
	  return new IntConst(val);
  }
  
  public String toWindow(int dist){
	 
	  String output = "";
	  
	  
	  output = output + String.valueOf(val);
	  
	  
	  return output;
	  
  }
  
}
