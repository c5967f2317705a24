/*
 * Switches the session to another existing database for CONNECT DATABASE. check reports an error
 * when GC_SYSDB has no entry for the name. eval disconnects the current database, reads the stored
 * path from GC_SYSDB and connects using that name and path.
 */
package phrase.sqlCommand;

import catalog.BDConnect;
import catalog.GC_SYSDB;

import environment.TyEnvType;
import environment.TyEnvVal;

import meldaLio.Errors;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

public class Connect extends UtilityCommand{   
		/**
		 * Database name given in the command. Both check and eval look it up in GC_SYSDB.
		 */
		private String dbName;
		MyPrintWriter output;
		
		public Connect(String name,MyPrintWriter output) {
			this.dbName= name;		
			this.output= output;
		}
       
		public Type check(TyEnvType tenv) throws Exception {			
			if (!GC_SYSDB.isIn(dbName))
				   Errors.semanticError("The database "+dbName+" does not exist");
			return (Type) new NullType();
		} 
       
		public Value eval(TyEnvVal venv) throws Exception{
			BDConnect.disconnect();
			// The path comes from the catalog entry, not from the command, so this object keeps
			// only the name.
			String dbPath = GC_SYSDB.getInfo(dbName);
			BDConnect.connect(dbName, dbPath);
			return (Value) new PhyOp_voidIterator();          
		}
        
		public void toPrint(int dist, MyPrintWriter output) {		
				 StringBuffer SB = new StringBuffer();
				 int x;
				 for(x = 0; x < dist; x++)
					SB.append(" ");
				 String spazi = SB.toString();
				 output.append("\n"); 
				 output.append(spazi + "CONNECT DATABASE " +  dbName);			
		}
        
        public String toWindow(int dist) {        	       	
        		StringBuffer SB = new StringBuffer();
			int x;
			for(x = 0; x < dist; x++)
				SB.append(" ");  
			String spazi=SB.toString();
			return  "\n" + spazi + "CONNECT DATABASE " + dbName;   

		}
}
