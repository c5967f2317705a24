/*
 * Implements ALTER TABLE ... DROP KEY for a foreign key; the AlterTable constructor keeps the
 * table name, key name and output used here. check requires both the table and the key to exist in
 * the catalog. After the user confirms, eval drops the index that carries the key's name, then
 * removes the key's column rows from GC_SYSFOREIGNKEYS and its constraint from GC_SYSREF. Any open
 * transaction is committed whether or not the user confirmed.
 */
package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import catalog.GC_SYSFOREIGNKEYS;
import catalog.GC_SYSREF;
import catalog.GC_SYSTABLE;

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

public class DropForeignKey extends AlterTable 
{

	private boolean confirm = false; 
  TyEnvType tenv; 

	public DropForeignKey(String tabName, Vector allForeignKey, String keyName, MyPrintWriter  output)
		throws Exception
	{
	    super(tabName, allForeignKey, keyName, output); //chiamata al costruttore della superclasse AlterTable
	}
    

    public Type check(TyEnvType tenv)
    	throws Exception
    {
        this.tenv = tenv; 
        if(!GC_SYSTABLE.isIn(tabName))
    		Errors.semanticError("The table "+ tabName, " does not exist in the current database");
     
        // The key is looked up by name alone in GC_SYSREF; check does not test whether it belongs
        // to tabName.
        if(!GC_SYSREF.isIn(keyName))
            Errors.semanticError("Undefined foreign key  " + keyName); 

    	return new NullType();  
    }
    
    public Value eval(TyEnvVal venv) 
    	throws Exception
    {
        Vector tRif = new Vector(); 
        if (UserDialog.confirm("Do you want to delete the foreign key? ")){
            // The key's index has the same name as the key. DropIndex.check is never called here,
            // so its refusal to drop a foreign-key index does not apply on this path.
            SQLCommand dropIdx = new DropIndex(keyName, output); 
            ((DropIndex)dropIdx).setConfirm(); 

            dropIdx.eval(venv); 

            // si eliminano le colonne della chiave esterna da GC_SYSFOREIGNKEYS
            tRif = GC_SYSFOREIGNKEYS.getColName(keyName);
            // Columns were read before any removal, because each removeInfo call needs both the
            // column name and the key name; an empty list removes nothing.
            for(int i=0; i<tRif.size(); i++)
            {
                GC_SYSFOREIGNKEYS.removeInfo((String) tRif.elementAt(i), keyName);
            }

            // si rimuove il vincolo di chiave esterna da GC_SYSREF
            GC_SYSREF.removeInfo(keyName);

            output.append("The Foreign Key  "+keyName+" has been deleted ");
            output.append(KSQL.lineSeparator);
            output.append(KSQL.lineSeparator);
        }
        // Same commit and reset of the shared KSQL transaction state as the other drop commands:
        // transId becomes "-1" and activeTrans false.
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
        
        output.append(spazi+"ALTER TABLE "+tabName+" " + "DROP KEY " + keyName);    
    }
    
    public String toWindow(int dist) 
    {
        StringBuffer SB = new StringBuffer(); 
        for(int x = 0; x<dist;x++) 
            SB.append(" "); 
        String spazi = SB.toString();
        return( "\n"+spazi+"ALTER TABLE "+tabName+" " + "DROP KEY " + keyName);
    }
    
}
