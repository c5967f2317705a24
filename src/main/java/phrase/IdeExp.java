/*
 * Represents a plain identifier in an expression tree. Evaluation and type checking look the name
 * up in the value or type environment, and the type found by `check` is kept for `getType`. The
 * optimizer methods use `rifTable`, which maps identifier names to table names, to find which
 * table the identifier belongs to. Selection and elimination of conditions depend on that table.
 * Selectivity is estimated from catalog statistics for that table and column.
 */
package phrase;

import GestConc.DeadlockException;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import meldaLio.Misc;
import meldaLio.StringPair;

import type.Type;

import value.Value;

import windows.MyPrintWriter;

//////////////////////////////////////////////////TITOLO IDENTIFIER EXPRESSION

public class IdeExp extends Expression {
  public String name;   // nome dell'identificatore
  /**
   * Set only by `check`, so `getType` returns null until `check` has run.
   */
  private Type type;

  public IdeExp(String name) { this.name = name; }

  //////////////////////////////////////////////////////////////////////stringaName
  public String toString() { return name; }

  //////////////////////////////////////////////////////////////////////toPrintName
  public void toPrint(int dist, MyPrintWriter output) {
    output.append(name);
  }

  ///////////////////////////////////////////////////////valutazioneIdentifier
//  Viene ritrovato un valore in corrispondenza del TyEnvVal
  public Value eval(TyEnvVal venv) throws Exception {
    return venv.fetchIde(name);
  }

  ///////////////////////////////////////////////////////controlloerrori

  public Type check(TyEnvType tenv) throws Exception {
    // The cached field and `exprType` come from this lookup, while the returned value comes from a
    // second lookup of the same name.
    type = tenv.fetchIde(name);
    exprType = type;
    return tenv.fetchIde(name);
  }

  public Type getType() { return type; }

  //////////////////////////////////////////////////////////////////////findCondizioni
  public Vector conditionTable(Hashtable rifTable){
    Vector v = new Vector();
    // An identifier with no entry in `rifTable` yields an empty vector, meaning it is tied to no
    // table.
    String tabName = (String)rifTable.get(name);
    if(tabName != null)
      v.addElement(tabName);
    return v;
  }

  public Expression selectCondition(Vector seqTab, Hashtable rifTable) {
    Expression condizione = new NullConst();
    Vector v = new Vector();
    v = conditionTable(rifTable);
    // The identifier stays as a condition only when `Misc.compareTables` accepts `seqTab` against
    // its table set; otherwise a `NullConst` means "no condition".
    if(Misc.compareTables(seqTab, v))
     condizione = this;
    return condizione;
  }

  public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
    Vector v = new Vector();
    v = conditionTable(rifTable);
    if(Misc.compareTables(seqTab, v))
    return new NullConst();
    else return this;
  }

  public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
    return new NullConst();
  }

  //////////////////////////////////////////////////////////////////////calcolaselectivity
  public double selectivity(Hashtable rifTable) throws DeadlockException{
    String table = (String)rifTable.get(name);
    // With the default of 10 distinct keys, selectivity comes out as 1/10 = 0.1.
    double nKey = 10; // valore di default se non si trovano informazioni nel catalogo
    // For a key column, `nKey` is the table's `Ereg` count. Otherwise `nKey` comes from a
    // single-column index on this column, and the last matching index in the list wins.
    if(GC_SYSTABLE.isIn(table)){
      boolean isKey = GC_SYSCOLS.isKey(Misc.quotedString(name), table);
      if(!isKey){
        Vector indexs = GC_SYSINDEXS.getAllIndexs(table);
        for(int x = 0; x < indexs.size(); x++) {
          String index = (String)indexs.elementAt(x);
          Vector attrs = GC_SYSKEYS.getColName(index);
          // Multi-column indexes are skipped, so they never supply a key count.
          if(attrs.size() == 1) {
            if(Misc.containsStringInVector(attrs,Misc.quotedString(name)))
            nKey = GC_SYSINDEXS.getNKey(index);
          }
        }
      }
      else nKey = GC_SYSTABLE.getEreg(table);
    }
    // For example, `nKey` 10 gives 0.1 and `nKey` 250 gives 0.004; a zero count gives 1 rather
    // than dividing by zero.
    double fs = nKey == 0?1:1/nKey;
    return fs;
  }

  //////////////////////////////////////////////////////////////////////selectConditionIndex
  public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) throws DeadlockException{
    // The index applies when its table is the identifier's table, or when some pair in `tab` has a
    // second element equal to the identifier's mapped table.
    boolean cont = GC_SYSINDEXS.getTabName(index).equals(rifTable.get(name));
    if(!cont){
      String variabileCorrelazione = (String)rifTable.get(name);
      for(int i =0; i< tab.size(); i++) {
        String corr = ((StringPair) tab.elementAt(i)).second();
        if(corr != null && corr.equals(variabileCorrelazione))
          cont = true;
      }
    }
    // The quoted name must also appear in `attributes`; otherwise the index gives no condition.
    if((cont) && Misc.containsStringInVector(attributes, Misc.quotedString(name)))
      return this;
    return new NullConst();
  }

  ////////////////////////////////////////////////////////////////////////////attributoevidenza
 public Vector selectAttributes() {
    Vector v;
    v = new Vector();
    v.addElement(name);
    return v;
  }

  public Expression eliminateSubExpression(Expression subExpression){
    return this;
  }
 
  
//isConst: NO
  public boolean isConst(){ return false;}

//isConstWithGby: dipende
  public boolean isConstWithGby(Vector attrGroup){ 
                  // An identifier is constant under GROUP BY only when it is itself a grouping
                  // attribute.
                  if (!(attrGroup.contains(name))) return false;
                  else return true;
                }
  
  public Expression getExpression(){
	  // Returns a new node with the same name rather than this instance.
	  return new IdeExp(name);
  }
  
  public String toWindow(int dist){
	  
	String output = ""; 
	  
	output += name;
	  
	return output;
	  
  }
  
  public Vector getAttribute(){
	  
	  Vector attrList = new Vector(0, 1);
		
	 	attrList.addElement(name);
	 
	 
	 	return attrList;

	  

  }
  
}
