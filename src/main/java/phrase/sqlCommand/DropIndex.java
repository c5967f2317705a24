/*
 * Implements DROP INDEX, and construction requires a connected database. check refuses unknown
 * indexes, indexes that back a foreign key (those are dropped through ALTER TABLE DROP KEY) and
 * indexes whose primary key is referenced, since removing them would break referential integrity.
 * After the user confirms, eval removes the catalog entries and then the index file. Unlike the
 * other drop commands it commits no transaction.
 */
package phrase.sqlCommand;

import DrateRel.BTalberoPersistente.Index;

import catalog.BDConnect;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import meldaLio.Errors;
import meldaLio.KSQL;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;
import windows.UserDialog;

public class DropIndex extends UtilityCommand 
{
    private String indName;
    MyPrintWriter output; 
	private boolean confirm = false; 

  /**
   * costruttore dropIndex
   */
	public DropIndex(String name, MyPrintWriter output)
    	throws Exception
    {
        if(BDConnect.dbName() == null)
            Errors.execError();
        indName=name;
        this.output = output; 
	}
    
  /**
   * Type check del dropIndex
   */
  public Type check(TyEnvType tenv)
    throws Exception
  {
    if(!GC_SYSINDEXS.isIn(indName))
      Errors.semanticError("The index "+indName," does not exist in the current database");
    if (GC_SYSINDEXS.isForeingKey(indName))
      Errors.semanticError("The index "+ indName, " is a foreing key: ", "Use Alter Table Drop Foreign Key to delete it");
    if(GC_SYSINDEXS.isPrimaryReferenced(indName))
      Errors.semanticError("The index "+ indName, " cannot be deleted:", " breaks referential integrity");
	return new NullType();
  }
    
    public Value eval(TyEnvVal venv) 
    	throws Exception
    {    
        Vector attr = new Vector(); 
                
        // Order of removal: one GC_SYSKEYS row per indexed column, read through getColName, then
        // the GC_SYSINDEXS row, and last the index data through Index.I_dropIndex under the
        // current transaction id.
        if (UserDialog.confirm("Do you want to delete the index?")){
          // eliminare l'indice da GC_SYSKEYS
          attr = GC_SYSKEYS.getColName(indName);
          for(int i=0; i<attr.size(); i++)
              GC_SYSKEYS.removeInfo((String) attr.elementAt(i), indName);
            
          // eliminare l'indice da GC_SYSINDEXS
          GC_SYSINDEXS.removeInfo(indName);
          
          // eliminare l'indice dal file associato
          Index.I_dropIndex(BDConnect.dbPath(), BDConnect.dbName(), indName, KSQL.transId);
          output.append("The index "+ indName +" has been deleted");
          output.append(KSQL.lineSeparator);
          output.append(KSQL.lineSeparator);
        } 
        return new PhyOp_voidIterator();
    }
    
    /**
     * Called by DropForeignKey before it runs eval on the index it removes.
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
        
        output.append(spazi+"DROP INDEX "+indName);    
    }

    public String toWindow(int dist)
    {
        StringBuffer SB = new StringBuffer(); 
        for(int x = 0; x<dist;x++) 
            SB.append(" "); 
        String spazi = SB.toString();
        return("\n"+spazi+"DROP INDEX "+indName);
    }
}
