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
import type.IntType;
import type.StrType;
import type.Type;

import value.BoolVal;
import value.NullVal;
import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Condition of the form "a op ANY (subquery)". The subquery must already have been run by
 * evalSottoselect, which stores its operator in iter before eval is called.
 */
public class AnyExp extends Expression {
    
    public IntValOp op;
    public Expression a;
    
    public Phrase b;
    
    public AnyExp(IntValOp op, Expression a, Phrase b){
        this.op=op;
        this.a=a;
        this.b=b;
        
    }
    
       
    public String toString(){
        StringBuffer SB = new StringBuffer();
        
        return a.toString()+" "+op+"ANY "+"("+b.toString()+")";
    }
    
    public void toPrint(int dist, MyPrintWriter output) {
    	StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist+9-1; x++) { SB.append(" "); }
        String spazi = SB.toString();
        a.toPrint(dist, output);
        output.append(op.toString());
        output.append("ANY ");
        output.append("\n");
        output.append(spazi+"(");
        output.append("\n");
        b.toPrint(dist+9, output);
        output.append("\n");
        output.append(spazi+")");
    }
    
    public Value eval(TyEnvVal venv) throws Exception{
        // The result stays false when the subquery returns no rows, even if a is null.
        BoolVal ok = new BoolVal(false);	//default value

        Value aVal = a.eval(venv);
	// The subquery runs on a clone of the environment, so bindings made while scanning its rows do
	// not leak back to the caller.
	TyEnvVal copiaEnv = (TyEnvVal)venv.clone();

        // Eseguo la subquery
        ((PhysicalOperator) iter).open(copiaEnv);
        // The empty-subquery check comes before the null check on a. "null op ANY (empty)" is
        // false, not unknown.
        if(((PhysicalOperator) iter).isDone()){
            ((PhysicalOperator) iter).close();
            return ok;
        }
        
        // A null left operand over a non-empty subquery gives unknown.
        if (aVal instanceof NullVal) {	//null
            ((PhysicalOperator) iter).close();
            return new BoolVal();
        }
        
        // Acquisisco l'attributo da confrontare
        IdeExp ideAttr = (IdeExp)((Select)b).prjAttrs.elementAt(0);
        
        while(!((PhysicalOperator) iter).isDone()){
            ((PhysicalOperator) iter).next(copiaEnv);
            // Valuto l'attributo
            Value ideval = ideAttr.eval(copiaEnv);
            
            // A null row makes the result unknown for now. A later true comparison still replaces
            // it.
            if(ideval instanceof NullVal){	//null
                ok = new BoolVal();
                continue;
            }
            
            // Only a true comparison replaces the current result, so an earlier unknown survives a
            // later false row. The loop stops at the first true.
            BoolVal cmp = (BoolVal)op.eval(aVal,ideval);
            if(cmp.val ){			//ok=true,.... trovato
                ok = cmp;
                break;
            }
        }
        ((PhysicalOperator) iter).close();
        return ok;
    }
    
    
    public Type check(TyEnvType tenv)throws Exception{
        Type aType = a.check(tenv);
        // The subquery is type-checked in a cloned type environment, so its names do not enter the
        // outer scope.
        TyEnvType copiaEnv = (TyEnvType)tenv.clone();
        Type bType = b.check(copiaEnv);
        // Only integer and string left operands are checked against the subquery type. Any other
        // type passes unchecked. The result is always BoolType.
        if (aType instanceof IntType){
            if (!bType.isEquivTo(aType))
            Errors.typeError(toString(),"(integer "+op+" integer)","("+
            aType+" "+op+" "+bType+")");
            
        }
        else
            if (aType instanceof StrType)
                if (!bType.isEquivTo(aType))
                    Errors.typeError(toString(),"(string "+op+" string)","("+
                    aType+" "+op+" "+bType+")");
        return new BoolType();
    }
    
    
    public Vector conditionTable(Hashtable rifTable){
        Vector v1 = a.conditionTable(rifTable);
        Vector v2 = b.conditionTable(rifTable);
        Vector v = Misc.vectorUnion(v1,v2);
        return v;
    }
    
    public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
        // A subquery condition is never treated as a join predicate, so condJoin always drops it
        // and eliminateCondJoin always keeps it.
        return new NullConst();
    }
    
    public Expression eliminateCondJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
        return this;
    }
    
    /**
     * Verifica se la condizione è di joyn ed elimina la condizione di joyn
     */
    public Expression eliminateCondition(Vector seqTab, Hashtable rifTable){
        Vector v = new Vector();
        v = conditionTable(rifTable);
        // The condition is dropped once every table it refers to is covered by seqTab, as judged
        // by Misc.compareTables.
        if(Misc.compareTables(seqTab, v))
            return new NullConst();
        else
            return this;
    }

    /**
     * Predicati di SELEZIONE
     * Verifica se la condizione è di selezione.
     */
    public Expression selectCondition(Vector seqTab, Hashtable rifTable){
        Vector v = new Vector();
        Expression condizione = new NullConst();
        v = conditionTable(rifTable);
        if(Misc.compareTables(seqTab, v))
            condizione = this;
        else
            condizione = new NullConst();
        return condizione;
    }

    /**
     * Restituisce la selettività della condizione utilizzata nella select.
     */
    public double selectivity(Hashtable rifTable) throws DeadlockException{
        // No estimate is made; the condition is assumed to filter nothing.
        return 1;
    }
    
     /**
     *simile a SelectCondition
     */
     public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) throws DeadlockException{
         return new NullConst();
     }
 
    /**
     * Restituisce un vettore contenente tutti gli attributi
     * menzionati nell'espressione.
     */
    public Vector selectAttributes(){
        return a.selectAttributes();
    }
    
    /**
     * Restituisce un oggetto 'NullConst'.
     */
    public Expression getExpression(){
        return new NullConst();
    }

    /**
     * Restituisce la condizione stessa, in quanto contiene una sottoselect.
     */
    public Expression findSottoselect(){
        return this;
    }
     
    /**
     * Trova espressioni con sottoselect e le elimina.
     */
    public Expression eliminateSottoselect(){
        return new NullConst();
    }
    
     /**
     * Elimina le eventuali sottoespressioni presenti all'interno di una espressione.
     */
    public Expression eliminateSubExpression(Expression subExpression){
        return this;
    }
    
    /**
     * Valuta una sottoespressione.
     */
    public void evalSottoselect(TyEnvVal venv) throws Exception{
        // Pushes a label onto the plan trace, marks the Select as nested, and stores its physical
        // operator in iter so that eval can open it later.
        BDConnect.stack.push("   NESTED SUBQUERY PLAN _________________");
        ((Select)b).isSubSelect = true;
        iter = ((Select)b).eval(venv);
    }

    /**
     * Controlla se l'esercessione contiene una funzione di aggregazione
     */
    public boolean isAggregFunction(){
        if (a.isAggregFunction())
            return true;
        if (b.isAggregFunction())
            return true;
        return false;
    }

    /**
     * Controlla se l'esercessione è composta solo da costanti
     */
    public boolean isConst(){
        if (a.isConst() && b.isConst())
            return true;
        return false;
    }
    
    /**
     * Controlla se l'esercessione è composta solo da costanti e dall'attributo group by.
     */
    public boolean isConstWithGby(Vector attrGroup){
        if (a.isConst() && b.isConst())
            return true;
        return false;
    }
    
    /**
     * Ottiene il vettore delle funzioni di aggragazione presenti nell'espressione
     */
    public Vector getAggregFunc(){
        return a.getAggregFunc();
    }
    
    /**
     * Restituisce il numero di operazioni(somma, meno, diviso, per) nell'esercessione
     */
    public int getNumOperations(){
        // The whole ANY comparison is counted as a single operation, whatever the subquery
        // contains.
        return 1;
    }
    
    public String toWindow(int dist) {
        String output ="";

        StringBuffer SB = new StringBuffer();
        // The subquery is indented 9 columns deeper, and the parentheses are placed one column to
        // its left.
        for (int x = 0; x < dist+9-1; x++) { SB.append(" "); }
        String spazi = SB.toString();
        output += a.toWindow(dist);
        output += op.toString()+"ANY \n";
        output += spazi+"( \n";
        output += b.toWindow(dist+9);
        output += "\n";
        output += spazi+")";

        return output;
    }

}
