/*
 * Wraps an expression corpo under an alias name, the name held by the IdeExp superclass, as in a
 * projection of the form expr AS alias. Evaluation, attribute, aggregate and constant queries all
 * delegate to corpo, while printing adds " AS " and the alias after corpo's own text. check
 * records corpo's type both in the private type field and in the inherited exprType. getType
 * therefore returns null until check or setType has run.
 */
package phrase;

import GestConc.DeadlockException;

import catalog.GC_SYSINDEXS;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import meldaLio.Misc;
import meldaLio.StringPair;

import type.Type;

import value.Value;

import windows.MyPrintWriter;

public class AsIdeExp extends IdeExp {

	
     public Expression corpo;
     
    private Type type;   

    
    public AsIdeExp(String name, Expression corpo){
            super(name);
            this.corpo=corpo;
    }
    /**
     * With no explicit alias, corpo's rendered text becomes the name. Each call prints a
     * diagnostic line to standard output.
     */
    public AsIdeExp(Expression corpo){
        super(corpo.toString());
        this.corpo=corpo;
        System.out.println("\n>>>>>>>>>>>>AsIdeExp COSTRUTTORE \ncorpo  = "+corpo+"\nname  = "+name);
    }
    
    public String getIdeAS(){
        return name;
    }
    
    public String toString(){
        return ""+corpo.toString()+" AS "+name;
    }

    public void toPrint(int dist, MyPrintWriter output) { 
        corpo.toPrint(dist, output);
        output.append(" AS "+name);
    }
    
    public Value eval(TyEnvVal venv) throws Exception{
        return corpo.eval(venv);  
    }

    public Type check(TyEnvType tenv)throws Exception{
        // The same type is stored twice: once here for getType and once in the inherited exprType.
        type = corpo.check(tenv);
        exprType = type;     
        return type;
    }
    public Type getType(){
        return type;
    }
    public void setType(Type _type){
        type = _type;
    }

    public Expression getCorpo(){
        return corpo;
    }
    
    /**
     * Returns this alias only when its table is covered and the index's attributes include the
     * name. Otherwise it returns NullConst. The table counts as covered when the index's table
     * name equals the correlation variable that rifTable maps name to, or when that variable
     * appears in tab.
     */
    public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) throws DeadlockException{
        boolean cont = false;
        cont = GC_SYSINDEXS.getTabName(index).equals(rifTable.get(name));
        
        if(!cont){
            String variabileCorrelazione = (String)rifTable.get(name);
            // Fallback scan that compares the correlation variable with the second element of each
            // StringPair in tab. Null entries are skipped, and the loop does not stop after the
            // first match.
            for(int i = 0; i < tab.size(); i++){
                String corr = ((StringPair)(tab.elementAt(i))).second();
                if(corr != null)
                    if(corr.equals(variabileCorrelazione)){
                        cont = true;
                    }
            }
        }
        // The name is looked up in its quoted form from Misc.quotedString, so attributes must hold
        // quoted strings.
        if (cont && Misc.containsStringInVector(attributes, Misc.quotedString(name)))
        {
            return this;
        }else return new NullConst();
    }
    
    /** 
     * Restituisce un vettore contenente tutti gli attributi 
     * menzionati nell'espressione.
     */    
    public Vector selectAttributes(){
        return corpo.selectAttributes();
    }
    
    /**
     * Always returns this alias unchanged, whatever subExpression is.
     */
    public Expression eliminateSubExpression(Expression subExpression){
        return this;
    }

    /**
     * Controlla se l'esercessione contiene una funzione di aggregazione
     */
    public boolean isAggregFunction(){
        return corpo.isAggregFunction();
    }
    
        /**
     * Controlla se l'esercessione è composta solo da costanti
     */
    public boolean isConst(){
        return corpo.isConst();
    }
    
    /**
     * Controlla se l'esercessione è composta solo da costanti e dall'attributo group by.
     */
    public boolean isConstWithGby(Vector attrGroup){
        // Delegates to corpo.isConst, so attrGroup has no effect on the result.
        return corpo.isConst();
    }
    
    /**
     * Ottiene il vettore delle funzioni di aggragazione presenti nell'espressione
     */
    public Vector getAggregFunc(){
        return corpo.getAggregFunc();
    }

    public String toWindow(int dist){
        String output ="";
        output += corpo.toWindow(dist);
        output += " AS "+name;
             return output;
    }
    
    public Vector getAttribute(){
    return corpo.getAttribute();
    }

}
