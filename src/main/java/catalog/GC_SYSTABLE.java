package catalog;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import java.util.Vector;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.StringUtility;

/**
 * Catalogue access for SYSTABLES. By getField position a record holds 1 the name, 2 the type ("T"
 * table, "V" view), 3 the column count, 4 the pages, 5 the records and 6 the record length. This
 * matches the column records added in insertCatalogueInfo.
 */
public class GC_SYSTABLE { 
 

 /** 
  * verifico se nome e' gia' presente come tabella o view
  * in ingresso:
   * nome di tabella o vista
   * in uscita:
   * true se la tabella e' presente
   * false altrimenti
  */  

public static boolean isIn(String tabName) throws DeadlockException{
Record rec;
Rid rid;
boolean trovato=false;
// apre sistable
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSTABLES",KSQL.transId);
// apre iteratore paginato
ScanHeapFile sc=new ScanHeapFile(rel);

// Ends after the first record whose name equals tabName.
while ((!sc.HFS_isDone()) && (!trovato)) {
  rid= sc.HFS_getCurrent(); //indirizzo del prossimo record
  rec= rel.HF_getRecord(rid, null);
  if  (rec.getField(1).equals(tabName)) trovato= true;
  sc.HFS_next(); 
} 
// chiude iteratore paginato
sc.HFS_close(); 

//chiude il file
rel.HF_close();
return (trovato);
} //isIn
           
  /**
  * Aggiunge informazioni sulla relazione rec
  * in ingresso:
  *   un record 
  * post-cond: nel catalogo di table e' presente l'informazione rec
  */
public static void addInfo (Record rec) throws DeadlockException{
 // apre sistable
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSTABLES",KSQL.transId);
// inserisce il record
rel.HF_insertRecord(rec);
// chiude il catalogo delle tabelle
rel.HF_close();
}//addInfo

/**
* Rimuove un record dal catalogo
* in ingresso:
*   un nome di relazione. 
* post-cond: le informazioni sulla tabella tabName sono state rimosse
*/
public static void removeInfo(String tabName)throws DeadlockException{
Rid rid;
boolean trovato=false;
Rid mrid=null;
Record rec;
// apre sistable
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSTABLES",KSQL.transId);
// apre iteattore per scandire il file
ScanHeapFile scan=new ScanHeapFile(rel);

// mrid is taken before HFS_next, so after a match it still names the matching record even though
// the scan has moved on.
while ((!trovato)&&(!scan.HFS_isDone())) {
  mrid= scan.HFS_getCurrent(); //indirizzo del prossimo record
  rec= rel.HF_getRecord(mrid);
  if  (rec.getField(1).equals(tabName)) trovato= true;
  scan.HFS_next(); 
}; // while                                                         
// chiude l'iteratore
scan.HFS_close();
// elimina il record individuato da sistable 
if (trovato) rel.HF_deleteRecord(mrid);    

// chiude il catalogo delle tabelle
rel.HF_close();
} //removeInfo 

/**
* Preleva le informazioni su una tabella o vista
* in ingresso:
*   un nom di relazione. 
* in uscita:
*   record contenete le informazioni sulla relazione
*/
public static Record getInfo(String tabName) throws DeadlockException{
Record rec= new Record("");
Rid rid;
boolean trovato=false;
                                         
// apre il catalogo delle tabelle
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSTABLES",KSQL.transId);
// costruisce un iteratore per scandire il file
ScanHeapFile scan=new ScanHeapFile(rel);

// rec is kept when the loop exits on a match, since HFS_next only moves the scan. With an empty
// SYSTABLES the empty Record built above is returned.
while ((!trovato)&&(!scan.HFS_isDone())) {
  rid= scan.HFS_getCurrent(); //indirizzo del prossimo record
  rec= rel.HF_getRecord(rid); 
  if  (rec.getField(1).equals(tabName)) trovato= true;
  scan.HFS_next();  // aggiorna iteratore
}; // while                                                         
if (!trovato) rec= new Record("");
// chiude iteratore
scan.HFS_close();

// chiude il catalogo delle tabelle 
rel.HF_close();
return(rec);
}      //getInfo  
             

public static boolean isTable(String tabName) throws DeadlockException{
Record rec= getInfo(tabName);
String isTab= rec.getField(2);
if (isTab.equals("T")) return true; else return false;
}

public static boolean isView(String tabName) throws DeadlockException{
Record rec= getInfo(tabName);
String isTab= rec.getField(2);
if (isTab.equals("V")) return true; else return false;
}

public static String[] getTableAndViewNames() throws DeadlockException{
Record rec= new Record("");
Vector risultato= new Vector();

// apre sistable
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSTABLES",KSQL.transId);
ScanHeapFile scan=new ScanHeapFile(rel);
  // scandisce il file fino alla fine
  while (!scan.HFS_isDone()) {
    Rid rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
    //ottiene il record
    rec= rel.HF_getRecord(rid);
    String tabName= rec.getField(1);
    // il nome della tabella non e' uno dei nomi riservati al catalogo
    if (!StringUtility.isIn(tabName,KSQL.SYSTABLES)) risultato.addElement(tabName);
    scan.HFS_next();
  } 
  // chiude scan e i file
  scan.HFS_close();
  rel.HF_close();
  // ristorna un array di stringe
  return(StringUtility.vectorToArray(risultato));
} //getTableAndViewNames

public static String[] getAllTables() throws DeadlockException{
Record rec= new Record("");
Vector risultato= new Vector();

// apre sistable
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),"SYSTABLES",KSQL.transId);
ScanHeapFile scan=new ScanHeapFile(rel);
  // scandisce il file fino alla fine
  while (!scan.HFS_isDone()) {
    Rid rid= scan.HFS_getCurrent(); //indirizzo del prossimo recod
    //ottiene il record
    rec= rel.HF_getRecord(rid);
    String tabName= rec.getField(1);
    risultato.addElement(tabName);
    scan.HFS_next();
  } 
  // chiude scan e i file
  scan.HFS_close();
  rel.HF_close();
  // ristorna un array di stringe
  return(StringUtility.vectorToArray(risultato));
} //getAllTable

/**
* Inserisce le informazioni sul catalogo
*
*/
public static void insertCatalogueInfo() throws DeadlockException{
// Registers SYSTABLES in itself and adds its six column records to SYSCOLS in field order. The
// positions read by getNPag, getEreg and getLenght depend on that order.
Record rec;
//sistabelle
rec= new Record(KSQL.SYSTABLE_REC);
GC_SYSTABLE.addInfo(rec);
//sisattr
rec = new Record(KSQL.REC_TABNAME); // nome tabelle
GC_SYSCOLS.addInfo(rec);

rec = new Record(KSQL.REC_TYPE); // tipo di tabela
GC_SYSCOLS.addInfo(rec);
rec = new Record(KSQL.REC_COLCOUNT);
GC_SYSCOLS.addInfo(rec);
rec = new Record(KSQL.REC_NPAG); // numero di pagine
GC_SYSCOLS.addInfo(rec);

rec = new Record(KSQL.REC_NREG);
GC_SYSCOLS.addInfo(rec);

rec = new Record(KSQL.REC_LREG);
GC_SYSCOLS.addInfo(rec); 
}








/**
 * getLenght
 * Cerca le dimensione di una tabella
 * @throws DeadlockException
 */
public static int getLenght(String tabName) throws DeadlockException{
Record DatiTabella = getInfo(tabName);
// Field 6 is the record length, parsed as decimal. A non-numeric value throws
// NumberFormatException.
int lenght = Integer.parseInt(DatiTabella.getField(6),10);
return lenght;
}


/**
 * getNPag
 * Cerca il numero di pagine di una tabella
 * @throws DeadlockException
 */
public static int getNPag(String tabName) throws DeadlockException{
Record DatiTabella = getInfo(tabName);
int nPag = Integer.parseInt(DatiTabella.getField(4),10);
return nPag;
}



/**
 * getEreg
 * Cerca il numero di record di una tabella
 * @throws DeadlockException
 */
public static int getEreg(String tabName) throws DeadlockException{
Record DatiTabella = getInfo(tabName);
int Ereg = Integer.parseInt(DatiTabella.getField(5),10);
return Ereg;
}



/**
 * getClusteredIndex
 * metodo che restituisce le colonne ordinate dell'index clusterizzato
 * @throws Exception
 */
public static Vector getClusteredIndex(String tabName,String corr) throws Exception{
// Returns the ordered columns of the single clustered index, or an empty Vector when there is
// none. A second clustered index is reported through Errors.execError.
Vector indexs = GC_SYSINDEXS.getAllIndexs(tabName);
boolean find = false;
Vector order = new Vector();
for(int x =0;x<indexs.size();x++){
String index = (String)indexs.elementAt(x);
boolean isClustered = GC_SYSINDEXS.isClustered(index);
if(isClustered){
if(find) Errors.execError("Exist too many clustered index");
else {
find = true;
order = GC_SYSKEYS.getColNameOrder(index,tabName);
}
}
}
return order;
}



  /**
  * drop una tabella o una vista
  * in ingresso:
  * nome di una tabella o view
  * post-con:  i file contenenti la tabella o vista tabName sono stati cancellati
  *            insieme con tutte le loro informazioni
  * pre-condizioni:  esiste una tabella o una vista, il vincolo di integrita' referenziale
  *                  e' stato gia' controllato
  */
public static void dropTable(String tabName) throws DeadlockException {
// attributi della relazione
Vector attr= GC_SYSCOLS.getAttrRel(tabName);

// rimuove gli attributi di tabName da sisattr 
for (int i=0; i< attr.size(); i++) GC_SYSCOLS.removeInfo((String) attr.elementAt(i), tabName);

//rimuove la relazione da sistable
GC_SYSTABLE.removeInfo(tabName);

// cancella il file la concretizzazione della tabella
GenericHeapFile.HF_drop(BDConnect.dbPath(), BDConnect.dbName(),tabName,KSQL.transId);
}

public static boolean isEmpty(String tabName) throws DeadlockException{
GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(),tabName,KSQL.transId);
ScanHeapFile scan=new ScanHeapFile(rel);
// Returns true when the scan is done before reading anything, meaning the heap file of tabName
// holds no records.
if (scan.HFS_isDone()) return true;
else return false;
}


}//class GC_SYSTABLE
