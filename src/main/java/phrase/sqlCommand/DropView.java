/*
 * Implements DROP VIEW, and construction requires a connected database. check accepts only a name
 * that is present in GC_SYSTABLE and is not a table. After the user confirms, eval removes the
 * view's column rows from GC_SYSCOLS, its GC_SYSTABLE row and its GC_SYSVIEW entry. It then
 * commits any open transaction, whether or not the user confirmed; toPrint and toWindow render the
 * statement.
 */
package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.Misc;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;
import windows.UserDialog;

public class DropView extends UtilityCommand {
	
    private String viewName;
    MyPrintWriter output; 
  /**
   * costruttore dropView
   */
	public DropView(String name, MyPrintWriter output)
    	throws Exception
    {
        if(BDConnect.dbName() == null)
            Errors.execError();
        viewName=name;
        this.output = output; 
    }
    
  
  /**
   * Type Check metodo dropView
   */
    public Type check(TyEnvType tenv)
    throws Exception
  {
	if(!GC_SYSTABLE.isIn(viewName))
	  Errors.semanticError("The view "+viewName," does not exist in the current database");
    // Views and tables share GC_SYSTABLE, so existence alone does not tell them apart; isTable
    // does.
    if (GC_SYSTABLE.isTable(viewName)) 
        Errors.semanticError(viewName, " is a table and not a view");    
	return new NullType();
  }
    
  /**
   * eval del drop view
   */
    public Value eval(TyEnvVal venv) 
    	throws Exception
    {
        Vector attr = new Vector();
        if (UserDialog.confirm("Do you want to delete the view?"))
        {
            // eliminiamo tutti gli attributi relativi alla vista dalla tabella GC_SYSCOLS
            attr = GC_SYSCOLS.getAttrRel(viewName); 
            // Column names were read first because each removeInfo call needs both the column name
            // and the view name; a view with no recorded columns skips the loop.
            for(int i=0; i<attr.size(); i++)
              GC_SYSCOLS.removeInfo((String) attr.elementAt(i), viewName);
            
            // elimina la riga dell'informazione riguardante la vista
            GC_SYSTABLE.removeInfo(viewName);
            
            // rimuoviamo la vista dalla tabella GC_SYSVIEW
            GC_SYSVIEW.removeInfo(viewName); 
            
            output.append("The view "+viewName+" has been deleted");
            output.append(KSQL.lineSeparator);
            
            output.append(KSQL.lineSeparator);
            
        }
        // Committing ends the transaction: transId is reset to "-1", activeTrans to false, and
        // Misc.signalOutOfTransaction is called.
        if(KSQL.activeTrans){
            GestoreAffidabilita.commit(KSQL.transId); 
            output.append(KSQL.lineSeparator);
            output.append("Current transaction has been committed ");
            output.append(KSQL.lineSeparator);
            KSQL.transId = new TransId("-1");
            KSQL.activeTrans = false;
            Misc.signalOutOfTransaction();
        }
        return new PhyOp_voidIterator();
    }
    
    
    public void toPrint(int dist, MyPrintWriter output)
    {
        StringBuffer SB = new StringBuffer(); 

        for(int x = 0; x<dist;x++) 
            SB.append(" "); 
        
        String spazi = SB.toString();
        output.append("\n");
        
        output.append(spazi+"DROP VIEW "+viewName);    
    }
    public String toWindow(int dist)
    {
       StringBuffer SB = new StringBuffer(); 
        for(int x = 0; x<dist;x++) 
            SB.append(" "); 
        String spazi = SB.toString();
        return("\n"+spazi+"DROP VIEW "+viewName);
    }
}
