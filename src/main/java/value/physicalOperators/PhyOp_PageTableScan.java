package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import GestoreIteratori.IteratoriHeapFile.BackScanHeapFile;
import GestoreIteratori.IteratoriHeapFile.IteratoreHeapFile;
import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;

import meldaLio.KSQL;
import meldaLio.Misc;
import meldaLio.StringPair;

import windows.MyPrintWriter;

/**
 * Table scan that can also be driven page by page. recWithinPage is a one-record lookahead inside
 * the current page and is empty once that page, or the file, is exhausted. mod "f" scans forward;
 * any other value scans backward.
 */
public class PhyOp_PageTableScan extends PhysicalOperator {

    private StringPair argTab ;
	IteratoreHeapFile scanHF=null;
	GenericHeapFile hf=null;
	
	String correlationName;
	String tableName;
	String mod;
	
	Record recWithinPage= new Record("");
	
	/**
	 * Every cursor rebuild starts from firstRidInCurrentPage, which marks the page being read.
	 * firstRidOnOpen is the first record seen at open.
	 */
	Rid firstRidInCurrentPage=null; 
   	Rid firstRidInNextPage=null;
	Rid firstRidOnOpen=null;
	
	boolean doneGetCurrentInPage=false; 
 
 	
   //methods

    public PhyOp_PageTableScan(StringPair nameTablCorrIde, String mod, MyPrintWriter output ) 
        	  throws DeadlockException {

        argTab = nameTablCorrIde; 
        this.mod= mod;
        tableName = argTab.first();
        attributes=GC_SYSCOLS.getAttrRel(tableName);
        type=GC_SYSCOLS.getTypeRel(tableName);
        correlationName=argTab.second();
        this.output = output; 
        attrTab = Misc.prefissa(attributes, tableName);
		if (correlationName!=null)
			attrCor = Misc.prefissa(attributes, correlationName);
          
    }
    
    //come il precedente, ma con attributi e tipi già noti
    public PhyOp_PageTableScan(StringPair nameTablCorrIde, Vector attributes, Vector type, String mod, MyPrintWriter output ) 
			throws DeadlockException {

		argTab = nameTablCorrIde; 
		this.mod= mod;
		tableName = argTab.first();
		this.attributes=attributes;
		this.type=type;
		correlationName=argTab.second();
		this.output = output; 
		attrTab = Misc.prefissa(attributes, tableName);
		if (correlationName!=null)
			attrCor = Misc.prefissa(attributes, correlationName);

	}	 
     
     @Override
     public void open(Expression conditionOpen, TyEnvVal venv) throws Exception{

    	 condOpen=conditionOpen;
    	 hf=GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tableName, KSQL.transId);
    	 if (mod.equals("f"))
    		 scanHF=new ScanHeapFile(hf);
    	 else
    		 scanHF=new BackScanHeapFile(hf);
    	 //se vale true vuol dire che non c'è nessun risultato
		 if (scanHF.HFS_isDone()){
			 nextRecord=new Record("");
			 recWithinPage= new Record("");
		}
			
		else{
		  // Both marks start at the first record, so the first page is the page of that record.
		  firstRidInCurrentPage=scanHF.HFS_getCurrent();
		  firstRidOnOpen=scanHF.HFS_getCurrent();
		  //ottengo il primo record della pagina corrente
		  recWithinPage=getNextWithinPage(venv);
        
		  nextRecord=new Record(recWithinPage.toString());
		}

    } 

     //ritorna il primo record successivo che soddisfa condOpen, vuoto a fine file
     private Record getNextRecord(TyEnvVal venv) throws Exception{
	        Record theRecord;
	        boolean trovato=false;
	        theRecord = new Record("");

	        // The cursor is advanced before the test, so it always sits past the returned record.
	        // rid is left on the last record examined, which getNextWithinPage compares by page
	        // number.
	        while(!scanHF.HFS_isDone()){ 	 
	          rid = scanHF.HFS_getCurrent();
	          theRecord=hf.HF_getRecord(rid);
	          scanHF.HFS_next(); 
	          if (testCondition(theRecord,condOpen, venv))
	          {
	        	  trovato=true;
	        	  break;
	          }
	        } // while
	        if (trovato)
	           return theRecord;
	        else
			   return new Record("");
     }  

     //recupero la prima tupla della nuova pagina
     public void nextPage(TyEnvVal venv) throws Exception{
 		 // Walks raw records, ignoring condOpen, from the start of the current page to the first
 		 // record on a different page. The != comparison works for both scan directions.
 		 // nextRecord is overwritten with each record read.
 		 boolean trovata=false;
	     //creo un nuovo cursore=scanHF, ma con la variabile firstRidInCurrentPage uguale al corrente
	     if((mod.equals("f")))
	    	 scanHF=new ScanHeapFile(hf,firstRidInCurrentPage);
	     else
	    	 scanHF=new BackScanHeapFile(hf,firstRidInCurrentPage);
	     while(!scanHF.HFS_isDone()){
		        rid = scanHF.HFS_getCurrent();
		        nextRecord=hf.HF_getRecord(rid);
		        if(firstRidInCurrentPage.getPageNumber()!=rid.getPageNumber()){
		        	//faccio puntare la nuova pagina che ora è current per la condizione del while 
		        	firstRidInCurrentPage=rid;
		            trovata=true;
		        	break;
		        };
		        scanHF.HFS_next();	
	     }      
	     //caso di fine file: non esiste una pagina successiva
		 if(!trovata){
		     // No later page: both lookaheads are empty, so isDoneWithPage() is true.
		     nextRecord= new Record("");
		     recWithinPage= new Record("");
		 }
	     else{
	     	 // The cursor is rebuilt at the new page's first record, so getNextWithinPage tests
	     	 // that record against condOpen too.
	     	 if((mod.equals("f")))
	        	 scanHF=new ScanHeapFile(hf,firstRidInCurrentPage);
	         else
	        	 scanHF=new BackScanHeapFile(hf,firstRidInCurrentPage);
	         //ottengo il primo record della nuova pagina
	         recWithinPage=getNextWithinPage(venv);
	     }		
     }
     
     //ritorna il prossimo record della pagina corrente, vuoto se la pagina o il file sono finiti
     private Record getNextWithinPage(TyEnvVal venv) throws Exception{
    	 Record theRecord;
    	 theRecord= getNextRecord(venv);
    	 //cio vuol dire che sono arrivato alla fine del file
    	 if(theRecord.isNull())
    		 //caso in cui il cursore è alla fine File
    		 return theRecord;
    	  // A match on a later page ends the current page. The cursor has already passed that
    	  // record, but nextPage rebuilds the cursor from the page start, so the record is read
    	  // again there.
    	  if(firstRidInCurrentPage.getPageNumber()!=rid.getPageNumber()){
    	    return new Record(""); 
    	  }
          else{
        	 return new Record(theRecord.toString());
         }
     } 
     /**
      * Returns the lookahead and refills it. Example: if only r1 and r2 on the page match, the
      * first call returns r1 with r2 as lookahead. The second returns r2, and isDoneWithPage()
      * becomes true. The third returns an empty Record.
      */
     public Record nextWithinPage(TyEnvVal venv) throws Exception{
         //in current metto il record già letto della pagina
     	currentRecord=recWithinPage;
     	// leggo il record successivo della pagina, vuoto se la pagina è finita
         recWithinPage=getNextWithinPage(venv);
         if (!currentRecord.isNull())
        	 insertInEnv(venv,currentRecord); // ritorno il vecchio record recWithinPage
     	return currentRecord;
     } 
     
     
     boolean reading = false;

     @Override
     public Record next(TyEnvVal venv) throws Exception{
         // An empty lookahead means the page is exhausted, so the scan first moves on through the
         // following pages until one has a match or no page is left.
         reading = true;
         //se il record successivo della pagina è vuoto si passa alla pagina successiva
         while(recWithinPage.isNull() && firstRidInCurrentPage!=null && !isDone())
           nextPage(venv);
         Record res = nextWithinPage(venv);
         return res;
     } 
 	 @Override
 	 public void reset(Expression conditionOpen, TyEnvVal venv) throws Exception{
 		 condOpen=conditionOpen;
 		 //devo mettere in current il firstRidOnOpen
 		 firstRidInCurrentPage=firstRidOnOpen;
 		 //ridirigo rid nell'heap file al firstRidOnOpen
 		 scanHF.HFS_reset();
	     recWithinPage=getNextWithinPage(venv);
     } 

 	 /**
 	  * Rescans the current page from its first record under a new condition. The nested loop does
 	  * this once per external record.
 	  */
 	 public void resetPage(Expression conditionOpen, TyEnvVal venv) throws Exception{
 		 condOpen=conditionOpen;
 		 //creo un nuovo cursore=scanHF, ma con la variabile firstRidInCurrentPage uguale al corrente
	     if((mod.equals("f")))
	    	 scanHF=new ScanHeapFile(hf,firstRidInCurrentPage);
	     else
	    	 scanHF=new BackScanHeapFile(hf,firstRidInCurrentPage);
	     recWithinPage=getNextWithinPage(venv);
     } 
     
     
     @Override
     public void close() throws DeadlockException{

     // Both references are null afterwards; open must run again before any other call.
     scanHF.HFS_close();
     scanHF = null;
     hf.HF_close();
     hf = null;

     } 
     
	 public boolean isDoneWithPage(){
		return (recWithinPage.isNull());

	 } 
     @Override
     public boolean isDone() throws DeadlockException{
 		// The local cursor shadows the field, so the scan position is left untouched. Returns true
 		// only when no record is left in the current page and no record on another page follows
 		// the start of the current page, that is, when this is the last page.
 		if (!recWithinPage.isNull())
 			return false;
 		IteratoreHeapFile scanHF=null;
	    boolean trovata=false;

		//creo un nuovo cursore=scanHF, ma con la variabile firstRidInCurrentPage uguale al corrente
    	if((mod.equals("f")))
	    	 scanHF=new ScanHeapFile(hf,firstRidInCurrentPage);
		else
	    	 scanHF=new BackScanHeapFile(hf,firstRidInCurrentPage);
        while(!scanHF.HFS_isDone()){
		        rid = scanHF.HFS_getCurrent();
		        // nextRecord is overwritten with each record read.
		        nextRecord=hf.HF_getRecord(rid);
		        if(firstRidInCurrentPage.getPageNumber()!=rid.getPageNumber()){
		            trovata=true;
		        	break;
		        };
		        scanHF.HFS_next();	
	     }      	 
    	 scanHF.HFS_close();
 		if (trovata)
 		   return false;
 		else
  		   return true;
     }

}
