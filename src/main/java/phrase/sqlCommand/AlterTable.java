package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSREF;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import meldaLio.Errors;
import meldaLio.IndexUtility;
import meldaLio.KSQL;
import meldaLio.Misc;
import meldaLio.VectorUtility;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

/**
 * Adds foreign keys to an existing table, which must exist and be empty; any active transaction is
 * committed afterwards.
 */
public class AlterTable extends UtilityCommand{   
       private Vector tabKey = new Vector(0,1); 
       private String nameInd;
       protected String keyName;
       protected String tabName; 
       protected Vector allForeignKey = new Vector(0,1);
       private Vector seqAttributes = new Vector(0,1);
       private Vector seqType = new Vector(0,1);
       private Vector attributi = new Vector(0,1);       
       private String refTab;  
       
       MyPrintWriter output;
       TyEnvType tenv;
  
       /**
        * Fails at construction when no database is connected, before any catalog lookup runs.
        */
       public AlterTable(String tabName, Vector allForeignKey, String keyName, MyPrintWriter output) throws Exception {
               if(BDConnect.dbName() == null )  Errors.execError();   
              
               this.tabName = tabName;               
               this.allForeignKey = allForeignKey; 
               this.output = output;
               this.keyName = keyName;
       }
       
       /* Checks if there is an infinity loop between the table on which we performed the ALTER and
        * all those tables which has a foriegn key that references the table on which 
        * we performed the ALTER, or, vice versa, the table on which we performed the ALTER 
        * has a foreign key that references one of those tables */
      private static void checkCicle(String tableOnAlter, Vector table) throws Exception{
		Vector nameFK = new Vector(0,1);
		String nameTab = "";
		String action;
		int i,j,k;
		// controllo che le tabelle referenziate dalla tabella di cui è stata fatta l'ALTER 
		// abbiano una "ON DELETE NO ACTION", altrimenti non permettiamo di creare la foreign key		
		for(i=0; i<table.size(); i++){
			// A table listed in table is compared against tableOnAlter; references from the
			// altered table to itself are skipped here.
			nameTab = (String)table.elementAt(i);	
			if(!nameTab.equals(tableOnAlter)){
            	  nameFK = GC_SYSREF.getNameFK(nameTab, tableOnAlter);  // get all the foreign key of the relation nameTab that references tableOnAlter               
                  for (j = 0; j < nameFK.size(); j++){
                	    action = GC_SYSREF.getAction((String)nameFK.elementAt(j));
                	    if(action.equals("C"))  Errors.semanticError("CICLO nell'ALTER TABLE di " + tableOnAlter);                            
                  }
			}
		}
		// controllo che le tabelle referenziate dalle tabelle con chiave esterna referenziante la tabella di cui è stato fatto l'ALTER 
		// abbiano una "ON DELETE NO ACTION", altrimenti non permettiamo di creare la foreign key		
		for (i = 0; i < table.size(); i++)
		{			
			// The referenced tables are looked up for table.elementAt(i) on each iteration.
			Vector nameRefTab = GC_SYSREF.getReferencedTable((String)table.elementAt(i)); //prende le tabelle referenziate da nameTab			
			for (int m=0; m<nameRefTab.size(); m++)
			{			
       			nameFK = GC_SYSREF.getNameFK((String)table.elementAt(i), (String)nameRefTab.elementAt(m));  //prende tutti i nomi delle foreign key che referenziano un certa tabella					
				for (k = 0; k < nameFK.size(); k++) 
				{
  					action = GC_SYSREF.getAction((String)nameFK.elementAt(k));
            		if(action.equals("C") && !nameRefTab.elementAt(m).equals(table.elementAt(i)))
           			{
              				// Recursion continues only past a CASCADE action, to the table it reaches, so
              				// chains of NO ACTION keys end the search; a table's cascade onto itself is not followed.
              				Vector nameReferencendTab = new Vector(0,1);
              				nameReferencendTab.addElement(nameRefTab.elementAt(m));                                                                  								                       
              				checkCicle(tableOnAlter, nameReferencendTab);
            		}            		 
				}
			}            		
		}        
	}
      
     /* Creates the list of tables which could generate cycling due to the cascade action with the table
       * on which is performed the ALTER TABLE */  
      private static void noCycleCheck(Vector allForeignKey, String tableOnAlter) throws Exception{
		Vector foreignKey = new Vector(0,1);
		String name;
		Vector refTabInCascade = new Vector(0,1);

		for(int i=0; i<allForeignKey.size(); i++)
		{
			foreignKey = (Vector)allForeignKey.elementAt(i);
			if(((String)foreignKey.elementAt(4)).equals("C"))
			{
				name = (String)foreignKey.elementAt(2);
				if(!name.equals(tableOnAlter))
					refTabInCascade.addElement(name);
				
			}
			// Cycles must be avoided with all the CASCADE reference in the FOREIGN KEY CONSTRAINT declaration (we don't stop if we find a CASCADE 
			//and must recursively check as soon as  we find one more CASCADE)
			checkCicle(tableOnAlter, refTabInCascade);
		}		
	}
      
    /**
     * Returns the constraint names, element 0 of each foreign key entry, in declaration order;
     * duplicates are kept so later checks can detect them.
     */
    public static Vector getNameFK(Vector allForeignKey) throws Exception{
			Vector vect = new Vector(0,1);
			String name;
			for (int i=0; i < allForeignKey.size(); i++){
				name = (String) ((Vector) allForeignKey.elementAt(i)).elementAt(0);
				vect.addElement(name);
			}
			return vect;	         
    }
    
    public Type check(TyEnvType tenv) throws Exception {         	  
    	       
          // Kept for eval, which passes it to createIndexFKey; eval therefore relies on check
          // having run first.
          this.tenv = tenv;
          int i;  
          /* 1  Controlli sulla tabella */               
          if(!GC_SYSTABLE.isIn(tabName))
        	        Errors.semanticError("The table " + tabName + " does not exist " + "in the current database");  
          // Foreign keys are only added to empty tables, so existing rows never need checking
          // against the new constraint.
          if(!GC_SYSTABLE.isEmpty(tabName))  
                    Errors.semanticError("The table " + tabName + " is not empty");          
         
          // prendiamo tutte le colonne della tabella tabName  
          
          seqAttributes = GC_SYSCOLS.getAttrRel(tabName);
          seqType = GC_SYSCOLS.getTypeRel(tabName);
        
         /* 4 Controlli Semantici */
        
        /* 4.1 Controllo sulle chiavi */               
          Vector nomi;
          IndexUtility.getSeqAttrFK(allForeignKey);
          Vector nameFK = getNameFK(allForeignKey);
          // non posso creare una foreign con un nome di esiste gia'
     
    /*  We must check if in the system tables are already present a FK or a UK with the same name 
            as the new one is trying to create */

          Vector uniqueIndexName = GC_SYSINDEXS.getUniqueIndexs(tabName);
          Vector foreignKeyName = GC_SYSREF.getNameFKeys(tabName);
          nomi = new Vector(0,1);
        
          for(i = 0; i < uniqueIndexName.size(); i++)	nomi.addElement((String)uniqueIndexName.elementAt(i));
          for(i = 0; i < foreignKeyName.size(); i++) 	nomi.addElement((String)foreignKeyName.elementAt(i));
          for(i = 0; i < nameFK.size(); i++)          	nomi.addElement((String)nameFK.elementAt(i));
          // Unique index names, existing foreign key names and the new names share one namespace;
          // for example, an existing unique key "K1" and a new foreign key "K1" are rejected.
          if (Misc.doppi(nomi)) Errors.semanticError(" Duplicated key name");
          
          // Ci precupiamo di fare piu controlli semantici con la check foreign key, qui seleziono le chiavi primarie della tabella                 
          String namePK = GC_SYSINDEXS.getPrimaryKey(tabName);
          Vector typePK = GC_SYSINDEXS.getTypeAttr(namePK, tabName);
         
          // Checks the columns and types against the table schema and its primary key;
          // noCycleCheck then runs only on definitions that pass.
          IndexUtility.checkForeignKey(allForeignKey, seqAttributes, seqType, tabName, namePK, typePK);
         // 4.3 controlliamo che non ci siano cicli
          noCycleCheck(allForeignKey, tabName);
        
        // 4.4 controlliamo che gli attributi che appartengono a Foreign Key in constraint diversi non abbiano lo stesso nome         
          Vector allUniqueKey=new Vector(0,1);   // chiavi univoche
          for (i=0; i < uniqueIndexName.size(); i++){
              String uniqueIndexName1 = (String) uniqueIndexName.elementAt(i);
              allUniqueKey.addElement(GC_SYSKEYS.getColName(uniqueIndexName1)); 
          }
          String primName = GC_SYSINDEXS.getPrimaryKey(tabName); 
          GC_SYSKEYS.getColName(primName);
         
       for (i = 0; i < allForeignKey.size(); i++){
            attributi = (Vector) ((Vector)allForeignKey.elementAt(i)).elementAt(1);         
            // Compares each new key's columns against the existing foreign key names, and fails on
            // any overlap.
            if (VectorUtility.ifIntersect(foreignKeyName, attributi))   Errors.semanticError("There are attributes", " with same name in different Foreign Key");                                      
       }
        return (Type) new NullType();                         
     } 
       
    public Value eval(TyEnvVal venv) throws Exception{     
         
          // A true result means the definition failed; the error is raised and caught at once, so
          // execution continues to the commit below.
          if (IndexUtility.createIndexFKey(allForeignKey, venv, tenv, tabName, output)){
              try{
                   Errors.execError("Foreign key definition error ");
              } catch(Exception e){     
                  // se questo errore si verifica l'utente ha incorso in un errore di definizione della foreign key.                  
                 }
          }  
          // ALTER TABLE ends any active transaction by committing it, so the changes made so far
          // become permanent.
          if (KSQL.activeTrans){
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
          output.append(spazi + "ALTER TABLE " + tabName);
   }
  
   public String toWindow(int dist) {
          StringBuffer SB = new StringBuffer();
          int x;
          for(x = 0; x < dist; x++)
              SB.append(" ");
          String spazi = SB.toString();          
          return "\n" + spazi + "ALTER TABLE " + tabName ;
   }     
   
}
