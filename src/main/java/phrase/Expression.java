/*
 * Abstract base for condition expressions, combining runtime evaluation and type checking with
 * optimizer hooks that split conditions by table. Subclasses must implement evaluation, checking
 * and the table-classification methods. The defaults describe a leaf with no subselect, no
 * bindings and no operations.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import type.Type;

import value.Value;

public abstract class Expression extends Phrase
{
	/**
	 * Holds the plan or value prepared by evalSottoselect or eval in subclasses, and is shared
	 * between those calls.
	 */
	public Value iter = null; 	
	public boolean modifica = false;
	/**
	 * Set by check in subclasses, and null until check has run.
	 */
	public Type exprType=null;
    
		public Type getExprType()
		{  return exprType;}

  public abstract Value eval(TyEnvVal venv) throws Exception;

   public abstract Type check (TyEnvType tenv) throws Exception;

	public abstract Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable);
	
	public Expression eliminateCondJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
				return this;
		}

// Normalizza la condizione
	public Expression normalizeExp(){
			// The initial assignment is immediately replaced by normalize's result.
			Expression seqCond = this;
			seqCond = normalize();
			return(seqCond);
		}	

		public Expression normalize(){
			return this;
		}

		public Expression EliminaNot() throws Exception {
			return this;
		}
		
		public Expression simplify(){
			return this;
		}
		
   public abstract Vector conditionTable(Hashtable rifTable);
   
	public abstract Expression selectCondition(Vector seqTab, Hashtable rifTable);
	
	public abstract Expression eliminateCondition(Vector seqTab, Hashtable rifTable);
	
	public abstract Expression eliminateSubExpression(Expression subExpression);
	
	public abstract Expression getExpression();
	
	public Vector getConditionVector() {
		Vector v = new Vector();
		v.addElement(this);
		return v;	
	}
	
	public Expression findSottoselect(){
		return new NullConst();
	}
	
	public Expression eliminateSottoselect(){
		return this;
	}
	
	public void evalSottoselect(TyEnvVal venv) throws Exception{
	}
	
	/**
	 * Expressions count as constant unless a subclass overrides this.
	 */
	public boolean isConst(){
		return true;
	}
	
	public boolean isConstWithGby(Vector attrGroup){
		return true;
	}
	
	public int getNumOperations(){
		return 0; 
	}
	
	public Vector getTabellaLegami(){
		return new Vector(0,1);
	}

	public Vector<Phrase> getLegamiConstanti(){
		return new Vector<Phrase>(0,1);
	}
	
 public boolean isAndOfEqual(){
	 return false;
 }
	
	/**
	 * Returns null, not NullConst, when e prints identically, so callers must test for null.
	 */
	public Expression eliminaSottoEspressioni(Expression e)
	{
    if (toString().equals(e.toString())) return null;
    else return this;
	}
	
	public boolean isAnd(){
		return false;	
	}

	public boolean isOr(){
		return false;	
	}
	
 public boolean isOrOfSimpleEqual(){
	 return false;
 }
 
	public Vector getAttribute() {
		return new Vector(0,1);
	}

}
