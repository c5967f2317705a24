/*
 * Creates a new database and its system catalog for CREATE DATABASE. check reports an error if
 * GC_SYSDB already lists the name. eval creates the database at the given path, creates one heap
 * file per catalog table, connects to the new database and has each GC_ catalog class insert its
 * catalog info. Any active transaction is then committed and the shared transaction state in KSQL
 * is reset, as in Commit.
 */
package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import TorvoLor.GenericHeapFile;

import BeldeRel.GenericBD;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSDB;
import catalog.GC_SYSFOREIGNKEYS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSREF;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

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

public class CreateDataBase extends UtilityCommand{    
        private String dbName;
        /**
         * Directory taken from the command. It is passed to GenericBD.createBD, to every HF_create
         * call and to BDConnect.connect.
         */
        private String dbPath;
        MyPrintWriter output;
   
        public CreateDataBase(String name,String path,MyPrintWriter output) {
                this.dbName = name;   
                this.dbPath=path;   
                this.output= output;        
        }
   
        /**
         * For a name that is already present this uses Errors.execError, not semanticError as
         * Connect does.
         */
        public Type check(TyEnvType tenv) throws Exception {
             if (GC_SYSDB.isIn(dbName)) 
				Errors.execError("The database "+dbName+ " already exists");
             return (Type) new NullType();
        }
    
        public Value eval(TyEnvVal venv) throws Exception {
                GenericBD.createBD(dbPath, dbName, KSQL.transId);
                // The seven heap files created here and the seven insertCatalogueInfo calls below
                // follow the same order of catalog tables, and every file is created under the
                // current KSQL.transId.
                GenericHeapFile.HF_create(dbPath, dbName, "SYSTABLES", KSQL.transId);
                GenericHeapFile.HF_create(dbPath, dbName, "SYSCOLUMNS", KSQL.transId);
                GenericHeapFile.HF_create(dbPath, dbName, "SYSVIEWS", KSQL.transId);
                GenericHeapFile.HF_create(dbPath, dbName, "SYSINDEXES", KSQL.transId);
                GenericHeapFile.HF_create(dbPath, dbName, "SYSKEYS", KSQL.transId);
                GenericHeapFile.HF_create(dbPath, dbName, "SYSREFERENCES", KSQL.transId);
                GenericHeapFile.HF_create(dbPath, dbName, "SYSFOREIGNKEYS", KSQL.transId);
                // The catalog inserts come after this connect, so they run against the database
                // that was just created.
                BDConnect.connect(dbName,dbPath);
                GC_SYSTABLE.insertCatalogueInfo();
                GC_SYSCOLS.insertCatalogueInfo();
                GC_SYSVIEW.insertCatalogueInfo();
                GC_SYSINDEXS.insertCatalogueInfo();
                GC_SYSKEYS.insertCatalogueInfo();
                GC_SYSREF.insertCatalogueInfo();
                GC_SYSFOREIGNKEYS.insertCatalogueInfo();
                output.append("The database "+dbName+ " has been created");
                output.append(KSQL.lineSeparator);
                // Creating a database ends any open transaction: it is committed and KSQL.transId
                // and activeTrans are reset. A Commit or Abort that follows therefore reports that
                // no transaction is active.
                if (KSQL.activeTrans) {
                      GestoreAffidabilita.commit(KSQL.transId);
                      output.append(KSQL.lineSeparator);
                      output.append("Current transaction has been committed ");
                      output.append(KSQL.lineSeparator);
                      KSQL.transId = new TransId("-1");
                      KSQL.activeTrans = false;
                      Misc.signalOutOfTransaction();
                }
                return (Value) new PhyOp_voidIterator();
        }

        public void toPrint(int dist, MyPrintWriter output) {
               StringBuffer SB = new StringBuffer();
               int x;
               for(x = 0; x < dist; x++)
                     SB.append(" ");
               String spazi = SB.toString();
               output.append("\n");
               output.append(spazi + "CREATE DATABASE " + dbName);
         }
         
         public String toWindow(int dist) {        	       	 
                  StringBuffer SB = new StringBuffer();
                  int x;
                  for(x = 0; x < dist; x++)
                        SB.append(" ");
                  String spazi = SB.toString();

                  return  "\n" + spazi + "CREATE DATABASE " + dbName ;
          }  
}
