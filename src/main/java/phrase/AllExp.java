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
 * Condition of the form "a op ALL (subquery)", the mirror of AnyExp: true when every row of the
 * subquery satisfies the comparison. The subquery must already have been run by evalSottoselect,
 * which stores its operator in iter before eval is called.
 */
public class AllExp extends Expression {
    
    public IntValOp op;
    public Expression a;
    
    public Phrase b;
    
    public AllExp(IntValOp op, Expression a, Phrase b){
        this.op=op;
        this.a=a;
        this.b=b;
        
    }
    
       
    public String toString(){
        StringBuffer SB = new StringBuffer();
        
        return a.toString()+" "+op+"ALL "+"("+b.toString()+")";
    }
    
    public void toPrint(int dist, MyPrintWriter output) {
    	StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist+9-1; x++) { SB.append(" "); }
        String spazi = SB.toString();
        a.toPrint(dist, output);
        output.append(op.toString());
        output.append("ALL ");
        output.append("\n");
        output.append(spazi+"(");
        output.append("\n");
        b.toPrint(dist+9, output);
        output.append("\n");
        output.append(spazi+")");
    }
    
    /**
     * An empty subquery gives true, even for a NULL a. Otherwise a false comparison gives false;
     * with none false, a NULL row (or a NULL a) gives unknown; else true.
     */
    public Value eval(TyEnvVal venv) throws Exception{
        Value aVal = a.eval(venv);
        TyEnvVal copiaEnv = (TyEnvVal)venv.clone();

        ((PhysicalOperator) iter).open(copiaEnv);
        if(((PhysicalOperator) iter).isDone()){
            ((PhysicalOperator) iter).close();
            return new BoolVal(true);
        }
        if (aVal instanceof NullVal) {
            ((PhysicalOperator) iter).close();
            return new BoolVal();
        }

        IdeExp ideAttr = (IdeExp)((Select)b).prjAttrs.elementAt(0);
        boolean unknown = false;
        BoolVal ok = new BoolVal(true);
        while(!((PhysicalOperator) iter).isDone()){
            ((PhysicalOperator) iter).next(copiaEnv);
            Value ideval = ideAttr.eval(copiaEnv);
            if(ideval instanceof NullVal){
                unknown = true;
                continue;
            }
            ok = (BoolVal)op.eval(aVal,ideval);
            if(!ok.val)			// un confronto falso basta
                break;
        }
        ((PhysicalOperator) iter).close();
        if (ok.val && unknown)
            return new BoolVal();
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
        // The whole ALL comparison is counted as a single operation, whatever the subquery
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
        output += op.toString()+"ALL \n";
        output += spazi+"( \n";
        output += b.toWindow(dist+9);
        output += "\n";
        output += spazi+")";

        return output;
    }

}
