/*
 * Implements SQL DELETE FROM one table with an optional WHERE condition. Construction requires an
 * open database. check validates the table against the catalog, puts its columns into the type
 * environment and requires a boolean or null-typed condition. eval then builds an iterator tree, a
 * table scan under a delete operator, which the caller runs to remove the rows; toPrint and
 * toWindow render the statement text.
 */
package phrase.sqlCommand;

import algoritmi.Algorithm;
import algoritmi.DeleteAlgo;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.Errors;
import meldaLio.Misc;
import meldaLio.StringPair;

import type.BoolType;
import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_Delete;
import value.physicalOperators.PhyOp_TableScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class Delete extends SQLCommand{
   
    private String tabName;                                       //table to delete from
    private Expression condition;
    Vector attr = new Vector(); 
    Vector type = new Vector(); 
    MyPrintWriter output; 
    Hashtable table = new Hashtable(); 
    TyEnvType tenv; 
    /**
     * Scan key for the table; its second part is the literal string "null", and eval passes it to
     * PhyOp_TableScan.
     */
    StringPair tableName; 
/**
 * costruttore DELETE 
 */
    public Delete(String tabName, Expression condition, MyPrintWriter output)
            throws Exception 
    {
        // With no current database the statement cannot run, so construction reports an execution
        // error.
        if(BDConnect.dbName() == null)
            Errors.execError();
        this.tabName=tabName;
        this.condition=condition;
        this.output = output;
        tableName = new StringPair(tabName,"null"); 
    }
    
/**
 * Type check della delete 
 */
    public Type check(TyEnvType tenv) 
    throws Exception
    {        
	if(!GC_SYSTABLE.isIn(tabName))                // se tabName non è una tabella allora viene generato un errore 
            Errors.semanticError("The table "+tabName," does not exist in the current database");
        attr = GC_SYSCOLS.getAttrRel(tabName); 
        type = GC_SYSCOLS.getTypeRel(tabName);
        tenv.extend(attr, type);
        // Columns are registered twice, bare and in the form Misc.prefissa builds from the table
        // name, so the condition can use either spelling with the same types.
        tenv.extend(Misc.prefissa(attr, tabName), type);  
        this.tenv = tenv; 
        Type tipoCA = condition.check(tenv);          // controllo della where clause della delete   
        if(!(tipoCA instanceof BoolType) && !(tipoCA instanceof NullType))  // la condizione deve essere di tipo booleano o nulla  
            Errors.typeError(condition.toString(),"boolean",tipoCA.toString());
	return new NullType();
    }
    
    
    public Value eval(TyEnvVal venv) 
    throws Exception
    {
        long timeStart = System.currentTimeMillis(); 

        // Subqueries in the condition are evaluated before the plan and the operators are built,
        // so both see their results.
        condition.evalSottoselect(venv); 

        Algorithm piano = new DeleteAlgo(tabName, condition);

         
        // The elapsed time covers only building the plan, and it is shown with the plan tree.
        long timeFinish = System.currentTimeMillis(); 


        // caso in cui non è stato generato un piano
        if(piano==null)
            System.out.println("OPT non ha generato un piano");


        // se il richiedere mostrare l'albero è stato `cliccato' da pulsante in interfaccia:
        else if(BDConnect.mostraAlbero())
    	{
    	    // Plan text with its build time and this statement rendered at indent 0; it is
    	    // appended only when plan display is switched on in BDConnect.
    	    String pianoDaStampare = piano.toWindowLeo((timeFinish-timeStart),this.toWindow(0),""); 
    	    output.append("\n"+pianoDaStampare+"\n");
    	}

        PhysicalOperator opPhysical = new PhyOp_TableScan(tableName, "f", output);

        // Nothing is deleted yet: the caller must open the returned PhyOp_Delete, call next until
        // isDone, then close it, as DropTable does.
        PhysicalOperator alberoIteratori = new PhyOp_Delete(opPhysical, tabName, condition, output);

        return alberoIteratori;    //albero che permette poi di eseguire il delete  
    }  

    public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table)
    {
        // DELETE derives no index condition; a NullConst is returned whatever the arguments.
        return new NullConst(); 
    }



    
/**
 * funzione toPrint 
 */    
    public void toPrint(int dist, MyPrintWriter output)
    {
        StringBuffer SB = new StringBuffer(); 
        for(int x = 0; x<dist;x++)
            SB.append(" ");
        String spazi = SB.toString();
        output.append("\n");
        output.append(spazi+"DELETE ");
        output.append("\n");
        output.append(spazi+"FROM     "+tabName);
        // A NullConst condition means no WHERE clause, so the line is left out; DropTable's
        // delete-all uses this case.
        if(!(condition instanceof NullConst))
        {
            output.append("\n");
            output.append(spazi+"WHERE    ");
            condition.toPrint(dist, output);

        }  
    }
    

    public String toWindow(int dist)
    {
        String output = ""; 
        StringBuffer SB = new StringBuffer(); 
        for(int x = 0; x<dist;x++)
            SB.append(" ");
        String spazi = SB.toString();
        output += ("\n"+spazi+"DELETE \n"); 
        output += spazi+"FROM     "+tabName;
        if(!(condition instanceof NullConst))
        {
            output += ("\n"+spazi+"WHERE    ");
            output += condition.toWindow(dist); 
        }
        return output; 
    }
}
