/*
 * Implements DROP DATABASE. check requires the name to be listed in GC_SYSDB. eval asks the user
 * to confirm, destroys the database storage, commits any open transaction and then disconnects. If
 * the user declines, eval returns at once, leaving the transaction and the connection untouched.
 */
package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import BeldeRel.GenericBD;

import catalog.BDConnect;
import catalog.GC_SYSDB;

import environment.TyEnvType;
import environment.TyEnvVal;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.Misc;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;
import windows.UserDialog;

public class DropDataBase extends UtilityCommand
{
    private String dbName;
    MyPrintWriter output; 

    /**
     * costruttore DropDataBase
     */
    public DropDataBase(String name, MyPrintWriter output)                          
    {
        dbName=name;
        this.output = output; 
    }
    
    /**
     * Type check del DropDataBase 
     */
    public Type check(TyEnvType tenv)
    throws Exception
    {       
	if(!GC_SYSDB.isIn(dbName))                                //il DataBase che si vuole rimuovere deve esistere !!
	  Errors.semanticError("The database "+dbName+" does not exist");
	return new NullType();
    }
    
    public Value eval(TyEnvVal venv) 
    throws Exception
    {
        // Storage location recorded in GC_SYSDB for this name; destroyBD needs it together with
        // the name and the current transaction id.
        String path = GC_SYSDB.getInfo(dbName);
    if (UserDialog.confirm("Do you want to delete the database?")){
        GenericBD.destroyBD(path, dbName, KSQL.transId);
        output.append("The database "+dbName+" has been removed");
        output.append(KSQL.lineSeparator);
    }
    else
        return new PhyOp_voidIterator();
    // An open transaction is committed and the shared KSQL state is reset: transId becomes "-1"
    // and activeTrans false, so later statements start outside a transaction.
    if(KSQL.activeTrans){
            GestoreAffidabilita.commit(KSQL.transId); 
            output.append(KSQL.lineSeparator);
            output.append("Current transaction has been committed ");
            output.append(KSQL.lineSeparator);
            KSQL.transId = new TransId("-1");
            KSQL.activeTrans = false;
            Misc.signalOutOfTransaction();
        }
        // Runs after the commit, so the commit still happens while connected.
        BDConnect.disconnect();
        return new PhyOp_voidIterator();
    }
    
  
	
	
    public void toPrint(int dist, MyPrintWriter output)
    {
        StringBuffer SB = new StringBuffer(); 

        for(int x = 0; x<dist;x++) 
            SB.append(" "); 
        
        String spazi = SB.toString();
        output.append("\n");
        
        output.append(spazi+"DROP DATABASE "+dbName);    
    }

    public String toWindow(int dist)
    {
        StringBuffer SB = new StringBuffer(); 
        for(int x = 0; x<dist;x++) 
            SB.append(" "); 
        String spazi = SB.toString();
        return("\n"+spazi+"DROP DATABASE "+dbName);
    }
}
