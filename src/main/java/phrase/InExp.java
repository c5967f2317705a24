/*
 * Implements the SQL IN predicate, testing the value of `ide` against a literal list or a
 * subquery. `check` demands a relation or sequence type on the right that is equivalent to the
 * left. `eval` uses three-valued logic, where `new BoolVal()` stands for unknown. For a subquery,
 * `evalSottoselect` must run before `eval`: it stores the subquery's physical operator in the
 * inherited `iter` field, and `eval` then opens, scans and closes that operator. The optimizer
 * methods treat the predicate as one condition over the union of tables referenced by both sides.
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
import type.RelType;
import type.SeqType;
import type.Type;

import value.BoolVal;
import value.NullVal;
import value.SeqVal;
import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

//////////////////////////////////////////////////TITOLO INEXPRESSION

public class InExp extends Expression{

  /**
   * Left operand whose value is searched for.
   */
  Expression ide;
  /**
   * Either a literal list, evaluated to a `SeqVal`, or a `Select` subquery.
   */
  Phrase valori;


  public InExp(Expression ide, Phrase valori)
  {
    this.ide=ide;
    this.valori=valori;

  }

  //////////////////////////////////////////////////////////////////////stringa

  public String toString()
  {
    StringBuffer SB= new StringBuffer();

    String risultato = ide.toString();

    SB.append(risultato + " IN " + "(");
    SB.append(valori.toString());
    SB.append(")");
    return SB.toString();
  }

  //////////////////////////////////////////////////////////////////////toPrint

  public void toPrint(int dist, MyPrintWriter output)
  {
    StringBuffer SB= new StringBuffer();
    // Builds dist+8 spaces, used to indent the parentheses around a subquery.
    for(int x = 0;x < dist+9-1; x++)
      SB.append(" ");
    String spazi=SB.toString();

    String id = ide.toString();
    String risultato = id;
    // A subquery is printed on its own lines, indented nine further columns; a list stays on one
    // line.
    if(valori instanceof Select)
    {
      output.append((risultato + " IN "));
   output.append("\n");
      output.append(spazi + "(");
      output.append("\n");
      valori.toPrint(dist+9,output);
      output.append("\n");
      output.append(spazi + ")");
    }
    else
    {
      output.append(risultato + " IN " + "(");
      valori.toPrint(dist,output);
      output.append(")");
    }
  }

  //////////////////////////////////////////////////////////////////////findCondizioni

  public Vector conditionTable(Hashtable rifTable){
    Vector v = new Vector();
    Vector v1 = new Vector();
    Vector v2 = new Vector();

    v1 = ide.conditionTable(rifTable);
    v2 = valori.conditionTable(rifTable);
    // The predicate depends on every table either side refers to.
    v = Misc.vectorUnion(v1, v2);

    return v;
  }

  public Expression selectCondition(Vector seqTab, Hashtable rifTable){
    Vector v = new Vector();
    Expression condizione = new NullConst();

    v = conditionTable(rifTable);
    if(Misc.compareTables(seqTab, v))
     condizione = this;
    return condizione;
  }

  public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable) {
    return new NullConst();
  }

  public Expression eliminateCondition(Vector seqTab, Hashtable rifTable) {
    Vector v = new Vector();
    v = conditionTable(rifTable);

    if(Misc.compareTables(seqTab, v))
    return new NullConst();
    else return this;
  }

  //////////////////////////////////////////////////////////////////////controlloerrori

  public Type check(TyEnvType tenv) throws Exception{
    Type tipo =  ide.check(tenv);
    // The right side is checked in a cloned environment, so names bound while checking a subquery
    // are not added to `tenv`.
    TyEnvType copiaenv = (TyEnvType)tenv.clone();
    Type ctipo =  valori.check(copiaenv);

    // The equivalence test is tried both ways, so either side may be the more general type.
    if (!( ctipo instanceof RelType )&&!(ctipo instanceof SeqType))
      Errors.typeError(this.toString(), "RelType | Collection", ctipo.toString());
    if ((! (ctipo.isEquivTo(tipo)))&&(!(tipo.isEquivTo(ctipo))))
      Errors.typeError(this.toString(), tipo.toString(), ctipo.toString());

    return new BoolType();
  }

  //////////////////////////////////////////////////////////////////////valutazione
  public Value eval(TyEnvVal venv) throws Exception{
    Value ival;
    BoolVal ok = new BoolVal(false);
    boolean valIsUnknown = false;
    ival =  ide.eval(venv);
    if(!(valori instanceof Select))
    {
      // A null left value against a list gives unknown without evaluating the list.
      if(ival instanceof NullVal)
	  return new BoolVal();
      // In the list case `iter` is overwritten with the evaluated `SeqVal`.
      iter = valori.eval(venv);
    
      Vector ennupla = ((SeqVal) iter).ennupla;
      for(int i=0; i<ennupla.size(); i++){
        Value listEle=(Value)ennupla.elementAt(i);
        // A null element marks the result as possibly unknown but scanning continues, so a later
        // equal element still yields true.
        if(listEle instanceof NullVal){
          valIsUnknown = true;
          ok = new BoolVal(false);
        }
        else
        {
          ok = new BoolVal( listEle.isEqTo(ival) );
          if(ok.val)
            break;
        }
      }
    }
    else
    {
      // Rows are bound into a cloned environment, so stepping the operator does not alter `venv`.
      // `iter` must already hold the operator built by `evalSottoselect`.
      TyEnvVal copiaEnv = (TyEnvVal)venv.clone();
      ((PhysicalOperator) iter).open(copiaEnv);
      // Only the first projected attribute of the subquery is compared, and it must be an
      // `IdeExp`.
      Expression ideAttr = (IdeExp)((Select)valori).prjAttrs.elementAt(0);
      // An empty subquery gives false even when the left value is null.
      if(((PhysicalOperator) iter).isDone())
      {
        ((PhysicalOperator) iter).close();
        return ok;
      }
      else
      {
        // A null left value against a non-empty subquery gives unknown.
        if(ival instanceof NullVal)
        {
          ((PhysicalOperator) iter).close();
	    return new BoolVal();
        }
	    while(!(((PhysicalOperator) iter).isDone()))
	    {
          ((PhysicalOperator) iter).next(copiaEnv);
          Value ideval = ideAttr.eval(copiaEnv);
          if(ideval instanceof NullVal){
            valIsUnknown = true;
            ok = new BoolVal( false );
          }
          else
          {
            ok = new BoolVal(ideval.isEqTo(ival));
            if(ok.val)
              break;
          }
        }
        ((PhysicalOperator) iter).close();
      }
    }
    // For example, testing 2 against (1, NULL) finds no match but saw a null, so the result is
    // unknown; testing 1 against the same list gives true.
    if(valIsUnknown && !ok.val)
      ok = new BoolVal(); // reset del valore di ritorno a unknown
    return ok;
  }
  //////////////////////////////////////////////////////////////////////calcolaselectivity

  public double selectivity(Hashtable rifTable) throws DeadlockException{
    // The estimate is the product of both sides, e.g. 0.1 × 0.5 = 0.05. A subquery, or a product
    // above 1, gives 1.
    double fs = 1;
    fs = valori.selectivity(rifTable);
    double t = ide.selectivity(rifTable) * fs;
    if(!(valori instanceof Select) && !(t > 1))
    return t;
    else
      return 1;
  }

  //////////////////////////////////////////////////////////////////////selectConditionIndex
  public Expression selectConditionIndex(Vector TabEv, String index, Vector attributo,Hashtable rifTable){
    // An IN predicate never yields an index condition.
    return new NullConst();
  }

  //////////////////////////////////////////////////////////////////////attributoevidenza
  public Vector selectAttributes() {
    Vector v1 = new Vector();
    Vector v2 = new Vector();

    v1 = ide.selectAttributes();
    v2 = valori.selectAttributes();
    Vector newv = Misc.vectorUnion(v1, v2);
    return newv;
  }

  /**
   * Returns this predicate only when it holds a subquery; `eliminateSottoselect` is its
   * complement.
   */
  public Expression findSottoselect(){
    if(valori instanceof Select)
      return this;
    else return new NullConst();
  }
  
  public Phrase findValori(){
	    if(valori instanceof Select)
	      return valori;
	    else return new NullConst();
	  }
    
  public Expression eliminateSottoselect(){
    if(valori instanceof Select)
    return new NullConst();
    else return this;
  }
  
  public Expression eliminateSubExpression(Expression subExpression){
	  
	  return this;
	  
  }
  
  public Expression getExpression(){
	  
	  return this;
  }
  
  /**
   * Pushes a plan header onto `BDConnect.stack`, flags the `Select` as a sub-select and keeps its
   * evaluation result in `iter` for later `eval` calls. For a literal list it does nothing but
   * print.
   */
  public void evalSottoselect(TyEnvVal venv) throws Exception{
    System.out.println("\n+++++++InExpr evalSottoselect INIZIO  \n" +
                       "ide = " + ide +
                       "\nvalori = " + valori
                       );
    if(valori instanceof Select)
    {
        BDConnect.stack.push("   NESTED SUBQUERY PLAN _________________");  
        ((Select) valori).isSubSelect = true; // vero solo in caso in caso sottoselect con in

        iter = (((Select)valori).eval(venv));

    }
    System.out.println("\n+++++++InExpr evalSottoselect FINE  ");
  }
   
  
//	isConst:NO
	  public boolean isConst(){ return false;}
	  
//	isConstWithGby: NO
	  public boolean isConstWithGby(Vector attrGroup){ return false;}

	public Vector getAggregFunc() {
		return valori.getAggregFunc();
	}
	@Override
	public int getNumOperations() {
		// The whole predicate counts as a single operation.
		return 1;
	}
	
	/**
	 * Builds the same layout as `toPrint`, but returns it as a string.
	 */
	public String  toWindow(int dist){
		
		//VARIABILI
		String output = "";
		StringBuffer SB= new StringBuffer();
		for(int x = 0;x < dist+9-1; x++) SB.append(" ");
	    String spazi=SB.toString();

	    String id = ide.toString();
	    String risultato = id;
	    
	    //IMPLEMENTAZIONE
	    
	    if(valori instanceof Select)
	    {
	      output = output + risultato + " IN " + "\n" ;
	      output = output + spazi + "( " + "\n";
	      output = output + valori.toWindow(dist+9);
	      output = output + "\n" + spazi + ")";
	    }
	    else
	    {
	      output = output + risultato + " IN " + "(";
	      output = output + valori.toWindow(dist);
	      output = output + ")";
	    }
		
		
		
		return output;
		
	}
  
}
