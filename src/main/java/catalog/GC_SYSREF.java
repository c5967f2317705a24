package catalog;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import Utility.Debug;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.VectorUtility;

import windows.MyPrintWriter;

/**
 * Catalogue access for SYSREFERENCES. By getField position each record holds 1 the referencing
 * table, 2 the key name, 3 the referenced table, 4 the referenced primary key, 5 the on-delete
 * action and 6 the on-update action. This is the order insertInSYSREF builds them in. Every method
 * opens the heap file under KSQL.transId and closes it before returning.
 */
public class GC_SYSREF { 


/**
  * Info sul catalogo
  */
public static void insertCatalogueInfo() throws DeadlockException{
// Registers SYSREFERENCES in SYSTABLES and its six columns in SYSCOLS. The column records are
// added in the same order as the record fields, so a new field needs a new column record in the
// matching position.
Record rec;
//sistabelle
rec= new Record(KSQL.SYSREF_REC);
GC_SYSTABLE.addInfo(rec);
//sisattr
rec = new Record(KSQL.REC_TABNAMEREF);
GC_SYSCOLS.addInfo(rec);
rec = new Record(KSQL.REC_KEYNAME);
GC_SYSCOLS.addInfo(rec);
rec = new Record(KSQL.REC_REFTABNAME);
GC_SYSCOLS.addInfo(rec);
rec = new Record(KSQL.REC_REFKEYNAME);
GC_SYSCOLS.addInfo(rec);
rec = new Record(KSQL.REC_ONDELETE);
GC_SYSCOLS.addInfo(rec);
rec= new Record(KSQL.REC_ONUPDATE);
GC_SYSCOLS.addInfo(rec);
} //insertCataloguInfo



/**
  * ricerca informazioni su una Foreign key
  * in ingresso:
  * key della foreign key
  * in uscita:
  * informazioni sulla chiave
  */
public static Record getInfo(String keyName) throws DeadlockException{
Record rec= new Record("");
boolean trovato=false;

// operazioni su sysreferences
//apre file
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);

// The scan advances only on a miss, so after a match rec still holds the matching record. If
// SYSREFERENCES is empty, the empty Record built above is returned.
while ((!trovato)&& (!scan.HFS_isDone())) {
  Rid rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
  rec= rel.HF_getRecord(rid);
  if  (rec.getField(2).equals(keyName)) trovato= true;
  else scan.HFS_next();
}; // while
// chiude scan e file
scan.HFS_close();
rel.HF_close();

return(rec);

}  //getInfo 




/**
  * dato il nome di una tabella cerca tutti i nomi di chiave con quella tabella
  * in ingresso:
  * tabName
  * in uscita:
  * vettore di chiavi che hanno  tabName
  */
public static Vector getNameFKeys(String tabName) throws DeadlockException{
Record rec= new Record("");
Rid rid;
Vector v=new Vector();
// operazioni su sysreferences
//apre file
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);

while (!scan.HFS_isDone()) {
  rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
  rec= rel.HF_getRecord(rid);
  // Field 1 is the owning table, so this collects the keys defined on tabName, not the keys that
  // point at it.
  if  (rec.getField(1).equals(tabName)) v.addElement(rec.getField(2));
  scan.HFS_next();
}; // while

// chiude scan e file
scan.HFS_close();
rel.HF_close();

return(v);

}  //getNameFKeys 



public static Vector getReferencingFKey(String tabName) throws DeadlockException{
Record rec= new Record("");
Rid rid;
// veettore con i nomi delle chiavi che refernziano tabName
Vector refKeysName=new Vector();
//apre file
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);
//scan di SYSREFERENCES per trovare tutte le foreign key che
//referenziano la tabella tabName
while (!scan.HFS_isDone()) { //sysreferences non vuota  
  rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
  rec= rel.HF_getRecord(rid);
  // Field 3 is the referenced table, so this collects keys of other tables that point at tabName.
  if (rec.getField(3).equals(tabName)) refKeysName.addElement(rec.getField(2));
  scan.HFS_next();
}; 
// chiude scan e relazione
scan.HFS_close();
rel.HF_close();
return refKeysName;
}


/**
* Aggiunge al catalogo delle foreign key l'informazione rec per una foreign key
* in ingresso:
*   un record con le informazioni sul vincolo referenziale
* <br>pre-cond: rec e' del tipo informazioni sulla chiave esterna
*/
public static void addInfo (Record rec) throws DeadlockException{
// rec is inserted as given. Nothing here looks for an existing record with the same key name, so a
// second call stores a second record.
if (Debug.level > 4) Debug.stampa("Inizio addInfo() di SYSREF ");

 // apre sysreferences
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
if (Debug.level > 4) Debug.stampa("addInfo() di SYSREF");
// inserisce il record di informazioni sul vincolo referenziale
rel.HF_insertRecord(rec);
if (Debug.level > 4) Debug.stampa("addInfo() di SYSREF : ha inserito il record");
// chiude il catalogo delle referenze 
rel.HF_close();
}


/**
  * dato il nome di una chiave verifica se e' una chiave esterna
  * in ingresso:
  * keyName
  * in uscita:
  * true  se keyName e' una chiave esterna
  * false altrimenti
*  in-pre-cond: keyName esiste
  */
public static boolean isIn(String keyName) throws DeadlockException{
Record rec;
Rid rid;
boolean trovato=false;
// operazioni su sysreferences
//apre file
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);

// Ends at the first record whose field 2 equals keyName.
while ((!scan.HFS_isDone()) && (!trovato)) {
  rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
  rec= rel.HF_getRecord(rid);
  if  (rec.getField(2).equals(keyName)) trovato=true;
  scan.HFS_next();
}; // while

// chiude scan e file
scan.HFS_close();
rel.HF_close();

return(trovato);
}  //isIn 


/**
  * Rimuove le informazioni sulla chiave esterna dal catalogo
  * in ingresso:
  * keyName  il nome della chiave esterna da rimuovere
  * in-pre-cond: keyName esiste
  */
public static void removeInfo(String keyName) throws DeadlockException{
boolean trovato=false;
Rid mrid=null;
Record rec;
// operazioni su sysreferences
//apre file
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);

// As in getInfo, the scan stays on the matching record, so mrid is its Rid when the loop ends. The
// deletion below depends on the precondition that keyName exists.
while ((!trovato) && ( !scan.HFS_isDone())) {
  mrid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
  rec= rel.HF_getRecord(mrid);
  if  (rec.getField(2).equals(keyName)) trovato= true;
  else scan.HFS_next();
}; // while

// chiude l' iteratore
scan.HFS_close();

// elimina il record individuato
rel.HF_deleteRecord(mrid);

// chiude file
rel.HF_close();
} //removeInfo




/**
* Rimuove tutte le chiavi esterne di tabName dal catalogo
* in ingresso:
*   una tabella 
* <br>pre-cond: nessuna
* <br>post-cond: le informazioni sulle chiavi esterne sono state rimosse
*/
public static  void removeForeignKeyOf (String tabName) throws DeadlockException{
Record rec;
boolean trovato=false;
Rid rid=null;
// operazioni su sysreferences
//apre file
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);

while (!scan.HFS_isDone()) { //sysreferences non vuota  
  rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
  rec= rel.HF_getRecord(rid);
  // Records are deleted while the scan is still open. Every record whose field 1 is tabName is
  // removed, not only the first.
  if  (rec.getField(1).equals(tabName)) rel.HF_deleteRecord(rid);
  scan.HFS_next();
}; // while

// chiude l'iteartore
scan.HFS_close();

// chiude il file
rel.HF_close();
} //removeForeignKeyOf


/**
* Aggiunge le foreign key della tabella tabName al catalogo 
* in ingresso:
*   un vettore di informazioni sul vincolo referenziale
*   il nome di tabName
*   l'ambiente dei valori correnti
*   l'ambiente dei tipi
* in uscita:
*   true se si e' verificato un errore, false altrimenti
* <br>pre-cond: allForeignKey e' un vettore di vettori di chiavi del tipo
*               Vettore(nomeChiave,campiEsterni,tabellaReferenziata,operazione,azione)
*       .............................
*      Vettore(nomeChiave,campiEsterni,tabellaReferenziata,operazione,azione)
* <br>post-cond: tabName contiene le foreign key indicate in allForeignKey
*/
public static boolean insertInSYSREF (Vector allForeignKey,String tabName, TyEnvVal venv,TyEnvType tenv,MyPrintWriter output) throws Exception{
// vettore con le informazioni sulla chiave esterna corrente
Vector actualFK=new Vector();
// vettore con le colonne della chiave esresna corrente
Vector attrFK=new Vector();

Record recRef;
int attrColCount=0;
int p=0;
boolean trovato=false;
String attributeName = "";

recRef= new Record("");

// ciclo for che analizza ogni vettore di foreign key
if (allForeignKey.size() !=0){ 
 // Each element is Vector(keyName, columns, referencedTable, operation, action). Element 1 is
 // itself a Vector of column names of tabName.
 for (int i=0; i<allForeignKey.size();i++){
   // prende l'i-esimo vettore di informazioni sulla chiave esterna
    actualFK=(Vector)allForeignKey.elementAt(i);
   //prende le informazioni su di esso
    String keyName=(String)actualFK.elementAt(0);
    attrFK=(Vector)actualFK.elementAt(1);
    String refTabName=(String)actualFK.elementAt(2);
    // verifico che la tabella esterna esiste
    boolean exist=GC_SYSTABLE.isIn(refTabName);
    // Errors.execError reports the problem, and the exception it raises becomes a true return that
    // stops the loop. Keys from earlier iterations are already in SYSREFERENCES and SYSFOREIGNKEYS
    // and stay there.
    if (!exist) try {
        Errors.execError ("The table "+refTabName+" does not exist in the current DATABASE");
    }
    catch (Exception m){
     return true;
    };

    //  esiste una chiave primaria su referencedTabName
    String refKeyName=GC_SYSINDEXS.getPrimaryKey (refTabName);
    // An empty name from getPrimaryKey means the referenced table has no primary key. The key must
    // point at one, and its name is stored as field 4.
    if (refKeyName.equals("")) try {
        Errors.execError ("There is no primary key on "+refTabName+" table");
    }
    catch (Exception m){
         return true;
    };

   // estraggo il tipo di operazione (delete o update) e la tipologia di esso
    String onDelete;
    String onUpdate;
    // l'operazione riguarda un delete
    if((((String)actualFK.elementAt(3)).equals("delete"))){
    onDelete=(String)actualFK.elementAt(4);
    onUpdate="C";
    }
    //l'operazione riguarada una update
    else if(((String)actualFK.elementAt(3)).equals("update")){
    onDelete=" ";
    onUpdate=(String)actualFK.elementAt(4);
    }
    // caso di default
    else { onDelete=" ";
           onUpdate="C";
    }
   // inserisce in sysref un record corrispondente all' i-esima foreign key
    String[] campiRef={tabName,keyName,refTabName,refKeyName,onDelete,onUpdate};
    recRef=new Record(campiRef);
    GC_SYSREF.addInfo(recRef);
    
    // aggiorno il catalogo delle chiavi esterne per ogni attributo 
    // di ogni chiave esterna correntemente analizzata
    	
    // l'intero che rappresenta il numero di colonne della chiave esterna corrente
    
    attrColCount=attrFK.size();
    // il numero dell'i-esima colonna della chiave esterna corrente
    int attrColNum;
    // il nome dell'i-esima colonna
    String attrColName;

    for (int k=0; k< attrFK.size(); k++){

     attrColName=(String)attrFK.elementAt(k);
     //il numero della colonna nella tabella
     attrColNum=GC_SYSCOLS.getAttrPosition(tabName,attrColName);

     // formula la tupla da aggiungere al catalogo delle chiavi esterne
     int attrColSeq=k+1;
     // One SYSFOREIGNKEYS row is written per column: table, key, column count, column position in
     // tabName, column name and 1-based sequence. For a key on (a, b) both rows carry count 2,
     // with sequences 1 and 2.
     String[] campiFK={tabName,keyName,(new Integer(attrColCount)).toString(), (new Integer(attrColNum)).toString(),attrColName,(new Integer(attrColSeq)).toString()};
     Record recAttr=new Record (campiFK);
     
     // aggiorna il catalogo
     GC_SYSFOREIGNKEYS.addInfo(recAttr);
    }
    
   }
   // successo
   return false;
 }
else return false;  // non ci sono foreign key
}





// restitusce il nome delle tabelle referenziate dalle chiavi esterne della tabella tabName
public static Vector getReferencedTable(String tabName) throws DeadlockException{
Record rec= new Record("");
Rid rid;
// vettore con i nomi delle tabelle
// a cui sono riferite le chiavi che esplicitamente nascono dagli
// attributi della tabella tabName
Vector referencedTable=new Vector();
//apre la lista delle referenze
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);
//scan di SYSREFERENCES 
while (!scan.HFS_isDone()) { //sysreferences non vuota  
  rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
  rec= rel.HF_getRecord(rid);
  // One entry is added per foreign key, so a table referenced by two keys of tabName appears
  // twice.
  if (rec.getField(1).equals(tabName)) referencedTable.addElement(rec.getField(3));
  scan.HFS_next();
}; 
// chiude scan e relazione
scan.HFS_close();
rel.HF_close();
return referencedTable;
}


// restitusce l'azione di una chiave esterna
public static String getAction(String keyName) throws DeadlockException{
Record rec= new Record("");
Rid rid;
Vector referencedTable=new Vector();
String action="";

//apre la lista delle referenze
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES", KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);
//scan di SYSREFERENCES 
while (!scan.HFS_isDone()) { //sysreferences non vuota  
  rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
  rec= rel.HF_getRecord(rid);
  // The scan runs to the end, so if several records share keyName the last one wins. The value is
  // field 5, the on-delete action, and "" is returned when nothing matches.
  if (rec.getField(2).equals(keyName)) action=rec.getField(5);
  scan.HFS_next();
}; 
// chiude scan e relazione
scan.HFS_close();
rel.HF_close();
return action;
}


public static Vector getReferencingTable(String refTabName) throws DeadlockException{
Record rec= new Record("");
Rid rid;
Vector v=new Vector();
// operazioni su sysreferences
//apre file
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);

while (!scan.HFS_isDone()) { 
  rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
  rec= rel.HF_getRecord(rid);
  // Collects the referencing table (field 1) of every key that points at refTabName. A table with
  // several such keys appears several times.
  if  (rec.getField(3).equals(refTabName)) v.addElement(rec.getField(1));
  scan.HFS_next();
}; // while

// chiude scan e file
scan.HFS_close();
rel.HF_close();

return(v);
}


public static Vector getNameFK(String tabName,String refTabName) throws DeadlockException{
Record rec= new Record("");
Rid rid;
Vector v=new Vector();
// operazioni su sysreferences
//apre file
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);

while (!scan.HFS_isDone()) { 
  rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
  rec= rel.HF_getRecord(rid);
  if  ((rec.getField(1).equals(tabName))&&(rec.getField(3).equals(refTabName))) v.addElement(rec.getField(2));
  scan.HFS_next();
}; // while

// chiude scan e file
scan.HFS_close();
rel.HF_close();

return(v);
}


public static boolean isAlreadyDefForeignKey(String tabName,Vector attr) throws DeadlockException{
Vector foreignKey=getNameFKeys(tabName);
Vector attributi;
boolean esiste=false;
int i=0;
// Stops at the first existing key of tabName whose column list from GC_SYSKEYS equals attr under
// VectorUtility.areEquals.
while ((!esiste)&& (i<foreignKey.size())){
  attributi=GC_SYSKEYS.getColName((String)foreignKey.elementAt(i));
  esiste=VectorUtility.areEquals(attributi,attr);
  i++;
}
 return esiste;
}

public static Vector getFkDef(String tabName) throws DeadlockException{
Record rec= new Record("");
String fkName, stampa;
String azione;
Vector risultato= new Vector();
//apre file
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSREFERENCES",KSQL.transId);
//apre scansione
ScanHeapFile scan=new ScanHeapFile(rel);

while (!scan.HFS_isDone()) {  
   Rid rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
   //ottiene il record
   rec= rel.HF_getRecord(rid);
   if (rec.getField(1).equals(tabName)){
      //aggiunge il record a v
      fkName= rec.getField(2);
      azione= rec.getField(5);
      // Maps the stored on-delete code to its SQL text: "S" is set null, "N" is no action, and
      // anything else is cascade. The on update clause is always printed as no action.
      if (azione.equals("S")) azione= "set null";
      else if (azione.equals("N")) azione= "no action";
      else azione= "cascade";
      stampa=  ("   foreign key "+fkName+VectorUtility.attrsList(GC_SYSFOREIGNKEYS.getColName(fkName))+"\n      references "+rec.getField(3)+"\n      on delete    "+azione+"\n      on update   no action ");
      risultato.addElement(stampa);
   }
   scan.HFS_next();
} 
// chiude scan e i file
scan.HFS_close();
rel.HF_close();

return(risultato);
}

}
