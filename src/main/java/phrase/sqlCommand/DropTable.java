/*
 * Implements DROP TABLE. check rejects unknown names, views and tables still referenced by another
 * table's foreign key, and it stores the type environment that eval needs, so check must run
 * first. After the user confirms, eval empties the table with a condition-free Delete. It then
 * clears the table's indexes, its catalog row, the foreign keys pointing at it and its own foreign
 * keys, and reports what was removed. Any open transaction is then committed.
 */
package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import catalog.BDConnect;
import catalog.GC_SYSFOREIGNKEYS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSREF;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import phrase.NullConst;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.Misc;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_Delete;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;
import windows.UserDialog;

/**
 * Drop Table
 * <DropTable> --> DROP TABLE <name> 
 */
public class DropTable extends UtilityCommand
{
    private String tabName;
    MyPrintWriter output; 
	private boolean confirm = false;
    /**
     * Names returned by GC_SYSREF for tabName; the list may include tabName itself.
     */
    Vector nameRefTab = new Vector(); 
    /**
     * Set by check and reused by eval to type-check the internal Delete.
     */
    TyEnvType tenv; 
    TyEnvVal venv;  

    /**
     * costruttore DROP TABLE
     */
    public DropTable(String name, MyPrintWriter output)
    throws Exception
    {
        if(BDConnect.dbName() == null)
            Errors.execError();
        tabName=name;
        this.output = output; 
    }
    
  /**
   * Type check del Drop Table
   */
    public Type check(TyEnvType tenv)
    throws Exception
  {
	if(!GC_SYSTABLE.isIn(tabName))
	  Errors.semanticError("The table "+tabName," doesn't exist in the current DataBase");
    if (GC_SYSTABLE.isView(tabName)) 
        Errors.semanticError(tabName, " is a view and not a table"); 

    this.tenv = tenv; 

    
    // nameRefTab = vettore dei nomi delle tabelle che hanno una chiave esterna che fa riferimento a tabName (compresa tabName) -> invocazione dei dati dalla tabella GC_SYSREF
	nameRefTab = GC_SYSREF.getReferencingTable(tabName);

    // il nuovo vector conterrà tutte le tabelle che fanno riferimento a tabName escluso tabName
    Vector altreTab = new Vector();
    // A foreign key of the table on itself is filtered out, so a self-reference alone does not
    // block the drop. Example: for tabName T and nameRefTab [T, A], altreTab becomes [A] and the
    // message names A.
    for(int j = 0; j<nameRefTab.size(); j++){
        String tabInnameRefTab = (String)nameRefTab.elementAt(j);
        if(!tabInnameRefTab.equals(tabName)){
            altreTab.addElement(tabInnameRefTab);
        }
    }

    // se esiste un'unica altra tabella che fa riferimento a tabName lancio un errore
    if(altreTab.size() == 1)
        Errors.semanticError("The table "+ tabName+ " can't be dropped.", "There is the referencing table " + (String)altreTab.elementAt(0));
    // se esistono più tabelle che fanno riferimento a tabName lancio un errore
    if(altreTab.size()>0)
        Errors.semanticError("The table "+tabName+" can't be dropped.", "There are "+ altreTab.size() +" referencing tables: "+(String)altreTab.elementAt(0)+", ...");
	return new NullType();
    }
    
    public Value eval(TyEnvVal venv) 
    throws Exception
    {   
        Vector indiciSuTab = new Vector();
        Vector fkKey = new Vector(); 
       
        this.venv= venv; 
        
        if(UserDialog.confirm("Do you want to delete the table?")) {
            
    	    // A NullConst condition gives a delete over every row; check with the saved tenv adds
    	    // the table's columns before eval builds the operator tree.
    	    SQLCommand delete = new Delete(tabName, new NullConst(), output); 
            delete.check(tenv); 
            Value alberoIteratori = delete.eval(venv); 
            PhyOp_Delete alberoDelete = (PhyOp_Delete) alberoIteratori; 

            // The tree is driven by hand (setConfirm, open, next until isDone, close), so every
            // row is gone before the catalog entries are removed.
            alberoDelete.setConfirm();
            alberoDelete.open(venv); 
            while(!alberoDelete.isDone())
                alberoDelete.next(venv); 
            alberoDelete.close(); 
            
            // bisogna eliminare gli indici relativi alla tabella
            indiciSuTab = GC_SYSINDEXS.getAllIndexs(tabName);

            GC_SYSINDEXS.removeAllIndexOf(tabName); 
            
            // elimina la riga dell'informazione riguardante la tabella
            GC_SYSTABLE.dropTable(tabName);
            
            // si eliminano le chiavi esterne che fanno riferimento a tabName
            fkKey = GC_SYSREF.getReferencingFKey(tabName); 

            // Each foreign key that GC_SYSREF reports as referencing tabName is removed from all
            // four catalogs: GC_SYSFOREIGNKEYS, GC_SYSKEYS, GC_SYSINDEXS and GC_SYSREF.
            for(int j=0; j< fkKey.size(); j++){
                String nameFK = (String)fkKey.elementAt(j);
                GC_SYSFOREIGNKEYS.removeAttrOf(nameFK);
                GC_SYSKEYS.removeAttrOf(nameFK);
                GC_SYSINDEXS.removeInfo(nameFK);
                GC_SYSREF.removeInfo(nameFK);
            }
            // Then the foreign-key rows belonging to tabName itself are cleared.
            GC_SYSFOREIGNKEYS.removeAllInfo(tabName);
            GC_SYSREF.removeForeignKeyOf(tabName);

            output.append("The table "+tabName+" has been deleted");
            output.append(KSQL.lineSeparator);

            for (int j = 0; j<indiciSuTab.size(); j++){
                output.append("The index " +(String)indiciSuTab.elementAt(j)+ " has been deleted");
                output.append(KSQL.lineSeparator);
            }
        output.append(KSQL.lineSeparator);
        }
        // Commits even when the user declined, and resets the shared KSQL transaction state.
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
 /**
  * setter di confirm 
  */   
    public void setConfirm()
    {
       confirm = true; 
    }
    
    public void toPrint(int dist, MyPrintWriter output)
    {
        StringBuffer SB = new StringBuffer(); 

        for(int x = 0; x<dist;x++) 
            SB.append(" "); 
        
        String spazi = SB.toString();
        output.append("\n");
        
        output.append(spazi+"DROP TABLE "+tabName);    
    }

    public String toWindow(int dist)
    {
        StringBuffer SB = new StringBuffer(); 
        for(int x = 0; x<dist;x++) 
            SB.append(" "); 
        String spazi = SB.toString();
        return("\n"+spazi+"DROP TABLE "+tabName);
    }
}
