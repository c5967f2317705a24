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
import value.NullVal;
import value.Value;

import windows.MyPrintWriter;

//////////////////////////////////////////////////TITOLO ISNOTEXPRESSION

/**
 * "a IS NOT NULL", the mirror of IsExp: true exactly when a is not NULL, never unknown.
 */
public class IsNotExp extends Expression{

  public Expression a;
  public Phrase b;//===NullConst

  public IsNotExp(Expression a, Phrase b)
  {
    this.a=a;
    this.b=b;
  }

  //////////////////////////////////////////////////////////////////////stringa
  public String toString()
  {
    return a.toString()+" IS NOT "+b.toString();
  }

  //////////////////////////////////////////////////////////////////////toPrint
  public void toPrint(int dist, MyPrintWriter output)
  {
    output.append(a.toString());
    output.append(" IS NOT " + b.toString());
  }

  public String toWindow(int dist){
    return a.toString() + " IS NOT " + b.toString();
  }

  //////////////////////////////////////////////////////////////////////valutazione
  public Value eval(TyEnvVal venv) throws Exception
  {
    Value aVal = a.eval(venv);
    if(aVal instanceof NullVal)
      return new BoolVal(false);
    else
      return new BoolVal(true);
  }

  //////////////////////////////////////////////////////////////////////controlloerrori
  public Type check(TyEnvType tenv) throws Exception{
    Type aType = a.check(tenv);
    Type bType = b.check(tenv);
    if ((!(aType.isEquivTo(bType)))&&(!(bType.isEquivTo(aType))))
      Errors.typeError(this.toString(), aType.toString(), bType.toString());
    exprType = new BoolType();
    return new BoolType();
  }

  //////////////////////////////////////////////////////////////////////findCondizioni
  public Vector conditionTable(Hashtable rifTable){
    return Misc.vectorUnion(a.conditionTable(rifTable), b.conditionTable(rifTable));
  }

  public Expression eliminateCondJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
    Vector v = conditionTable(rifTable);
    if(Misc.confronto(EsTables, v) || Misc.confronto(InTables, v))
      return this;
    return new NullConst();
  }

  public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
    if(Misc.compareTables(seqTab, conditionTable(rifTable)))
      return new NullConst();
    return this;
  }

  public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
    if(Misc.compareTables(seqTab, conditionTable(rifTable)))
      return this;
    return new NullConst();
  }

  public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
    Vector v = conditionTable(rifTable);
    Vector newv = Misc.vectorUnion(EsTables, InTables);
    if(Misc.compareTables(newv, v) && !Misc.compareTables(EsTables, v) && !Misc.compareTables(InTables, v))
      return this;
    return new NullConst();
  }

  //////////////////////////////////////////////////////////////////////calcolaselectivity
  /**
   * The complement of the IS NULL estimate.
   */
  public double selectivity(Hashtable rifTable) throws DeadlockException{
    return 1 - new IsExp(a, b).selectivity(rifTable);
  }

  /**
   * An index holds no NULL keys to look up.
   */
  public Expression selectConditionIndex(Vector TabEv, String index, Vector attributi,Hashtable rifTable) {
    return new NullConst();
  }

  //////////////////////////////////////////////////////////////////////attributoevidenza
  public Vector selectAttributes() {
    return Misc.vectorUnion(a.selectAttributes(), b.selectAttributes());
  }

  public Vector getAttribute() {
    return selectAttributes();
  }

  public Expression eliminateSubExpression(Expression subExpression){
    return this;
  }

  public Expression getExpression(){
    return this;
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

  public Vector getAggregFunc() {
    return Misc.vectorUnion(a.getAggregFunc(), b.getAggregFunc());
  }

  public int getNumOperations() {
    return 1;
  }
}
