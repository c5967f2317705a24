package meldaLio;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import DrateRel.BTalberoPersistente.Index;
import DrateRel.GSalbero.GSexception;
import DrateRel.GSalbero.IteratoreIndex;

import GestoreIteratori.IteratoriIndiciB.ScanIndex;

import Utility.K;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSFOREIGNKEYS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSREF;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import phrase.sqlCommand.CreateIndex;
import phrase.sqlCommand.SQLCommand;

import type.Type;

import windows.MyPrintWriter;

/**
 * Classe che contiene metodi relativi a indici.
 *
 */
public class IndexUtility{
  /**
   * tryUpdate() : tenta di sostituire nell'indice la vecchia chiave con la nuova
   *
   * @param indName nome indice
   * @param struttChiave valori attributi indice
   * @param newStruttChiave nuovi valori indice
   * @param rid rid della tupla
   * @return vero se si trova un eccezione
   */
  public static boolean tryUpdate(String indName, Vector struttChiave, Vector newStruttChiave, Rid rid) throws Exception{
    // Returns true when a step failed; the old key is put back where that is possible, so the
    // caller must check the result.
    boolean exception = false;
    Index indice = new Index(BDConnect.dbPath(),BDConnect.dbName(),indName,KSQL.transId);

    /**
      * Try to remove old key from BP tree
      */
    try {
    	// The old key must go before the new one is inserted. Otherwise, with a unique index, an
    	// unchanged part of the key could clash with this same rid's own entry.
    	indice.I_deleteEntry(struttChiave, rid);
    } catch(GSexception.NotFoundKeyException e) {
    	// Whatever Errors.execError throws is caught here and turned into a true result. No
    	// exception leaves this method for a missing old key.
    	try{
    		indice.I_close();
    		Errors.execError("Key too long");
    	}catch(Exception m){
    	  exception=true;
    	}
    }

    /**
      * Insert new key into BP tree
      */
    if(!exception){
    	// This step runs only if the old key was removed, so a rid never ends up with two entries
    	// in the index.
    	try {
    		indice.I_insertEntry(newStruttChiave, rid);
    	} catch (GSexception.LongKeyException e) {
    		// The new key was refused, so the old key is re-inserted for this rid and the
    		// index keeps pointing at the tuple. A failure while putting it back is ignored.
    		try{
    			indice.I_insertEntry(struttChiave, rid);
    		}
    		catch(GSexception.DuplicateKeysException|GSexception.LongKeyException i){}
    		try{
    			indice.I_close();
    			Errors.execError("Key not found");
    		}catch(Exception m){
    	  	  exception=true;
    			return exception;
    		}
    	} catch(GSexception.DuplicateKeysException e) {
    		// The same restore as above, for a new key that duplicates an existing one.
    		try{
    			indice.I_insertEntry(struttChiave, rid);
    		}
    		catch(GSexception.DuplicateKeysException|GSexception.LongKeyException i){}
    		try{
    			indice.I_close();
    			String attrKey = newStruttChiave.toString();
    			Errors.execError("Duplicate Key: " + attrKey);
    		}catch(Exception m){
    	  	   exception=true;
    			return exception;
    		}
    	}
    }
    indice.I_close();
    return exception;
  }

   /**
    * Utilizzando il catalogo, costruisco la struttura chiave di un
    * indice partendo da un record
    *
    * @param rec record da cui costruire la struttura chiave
    * @param seqAttrRel sequenza di attributi di una relazione
    * @param indName nome indice
    * @return Vector rappresentante la struttura valori chiave
    * @see GC_SYSKEYS#getColName
    */
  public static Vector buildKeyIndex(Record rec, Vector seqAttrRel, String indName)throws DeadlockException{
    	// Key values follow the index column order from GC_SYSKEYS, not the order of the relation.
    	// For example, with relation attributes [a,b,c] and index columns [c,a], the key is built
    	// from fields 3 and 1.
    	Vector struttChiave = new Vector();
    	Vector attriIndice = new Vector();
    	attriIndice = GC_SYSKEYS.getColName(indName);

    	for (int z = 0; z < attriIndice.size(); z++){
      		String nomeA = (String)attriIndice.elementAt(z);

      		for (int j = 0; j < seqAttrRel.size(); j++){
        		// An index column with no matching attribute adds nothing, so the key comes out
        		// shorter than the index definition.
        		if (String.valueOf(seqAttrRel.elementAt(j)).equals(nomeA)){
	      			// Record fields are numbered from 1, while seqAttrRel is numbered from 0.
	      			String val = rec.getField(j+1);
          			struttChiave.addElement(val);
        		}
      		}
    	}
    	return struttChiave;
  }

  /**
    * Controlla se i valori di una foreign key sono presenti in un indice
    * @param refKeyName nome della primary key
    * @param keyInd valori della Foreign key da controllare
    * @return true se i valori vengono trovati nella primary key
    * viene utilizzata la search di I_isKey() nella classe Index
  */
  public static boolean search(String refKeyName, Vector keyInd) throws Exception{
	// Returns whether keyInd exists as a key in the named index. The index is opened and closed on
	// each call.
	boolean trovato=false;
	Index idx = new Index(BDConnect.dbPath(), BDConnect.dbName(), refKeyName, KSQL.transId);
    	trovato=idx.I_isKey(keyInd);
    	idx.I_close();
	return trovato;
  }

  /**
    * Cerca nell'indice i rid delle tuple con chiave uguale ai valori dati
    * @param refKeyName nome indice FK
    * @param keyInd valori della chiave da cercare
    * @return vettore di Rid di tuple con campi chiave uguali a ai valori della foreign key
    * viene utilizzato ScanIndex per trovare i rid delle tuple che hanno come chiave values
  */
  public static Vector searchRid(String refKeyName, Vector keyInd) throws Exception{
	IteratoreIndex scanIdx=null;
        Rid rid=null;
        Vector vectRid=new Vector();
	Index idx = new Index(BDConnect.dbPath(), BDConnect.dbName(), refKeyName, KSQL.transId);
	try{
		// The lower and upper bounds are the same key, so the scan returns only entries that equal
		// keyInd.
		scanIdx = new ScanIndex(idx, keyInd, keyInd);
	}catch(GSexception.InvalidKeyException e){
		idx.I_close();
		Errors.execError("Invalid Key");
	}

	// Collects every matching rid, so duplicate keys in an FK index all appear in the result.
	while(!scanIdx.IS_isDone()){
		rid = scanIdx.IS_getCurrent().getRid();
		vectRid.addElement(rid);
		scanIdx.IS_next();
	}
	scanIdx.IS_close();
    	idx.I_close();

	return vectRid;
  }

  /**
    * Controlla i vincoli di foreign key di un record
    * @param keyForeign nomi delle foreign key da controllare
    * @param tabName nome della tabella di cui si devono controllare i vincoli di FK
    * @param rec record da inserire
    * @return true se i valori trovati nelle varie primary key referenziate
    * sono uguali ai valori degli attributi che compongono la Foreign Key
  */
  public static boolean checkForeignVincolo(Vector keyForeign, String tabName,Record rec) throws Exception{
	Vector nameKeyAttr;	// conterra' nomi dei campi di indici
	Vector valPK=null;	// chiavi primarie riferite
  	String nameIdxPK="";	// contiene nome indice PK riferito da una FKey
	// An empty keyForeign leaves this true, so a table without foreign keys always passes.
	boolean trovato=true;
  	String nameKey="";
  	// The loop stops at the first foreign key whose values are not found.
  	for(int m=0;trovato && m<keyForeign.size();m++){
		nameKey=(String)keyForeign.elementAt(m);
		nameKeyAttr=GC_SYSFOREIGNKEYS.getColName(nameKey);
		// Field 4 of the SYSREF row holds the name of the referenced index.
		nameIdxPK=GC_SYSREF.getInfo(nameKey).getField(4); //4 e' il posto in cui si trova il nome dell'indice riferito
		valPK=UpdateUtility.getValAttr(nameKeyAttr,tabName,rec);
		// A foreign key with any NULL field is not looked up and counts as satisfied.
		if(!valPK.contains(K.NULL_FLD))
			trovato=search(nameIdxPK,valPK);
 	}
	return trovato;
  }

  /**
    * Controlla ricorsivamente le tuple che riferiscono il record nelle tabelle referenzianti
    * e verifica se per qualcuna e' stata specificata NO ACTION.
    * @param nameRefTab nome delle tabelle referenzianti
    * @param tabName nome della tabella di cui deve essere controllato il vincolo
    * @param rec record da controllare
    * @return true se esiste una tupla referenziante con azione NO ACTION, altrimenti false
  */
  public static boolean checkReferIntegrityConstr(Vector nameRefTab, String tabName, Record rec) throws Exception{
	boolean esisteRecord=false;
	String action="", refTabName="";
	Vector vectRid,nameFK=new Vector();
	Vector nameRef=new Vector();
	boolean vincolo=false;
	boolean noAction=false;
	// The outer loop stops as soon as a NO ACTION reference has been found.
	for(int n=0;n<nameRefTab.size() && !noAction;n++){
		refTabName=(String)nameRefTab.elementAt(n);
		nameFK=GC_SYSREF.getNameFK(refTabName,tabName);
		for(int m=0;m<nameFK.size() && !noAction;m++){
			GC_SYSFOREIGNKEYS.getColName((String)nameFK.elementAt(m));
			String nameKey=GC_SYSINDEXS.getPrimaryKey(tabName);
			Vector nameKeyAttr=GC_SYSKEYS.getColName(nameKey);
			Vector valori=UpdateUtility.getValAttr(nameKeyAttr,tabName,rec);
			// Looks up, in the FK index of the referencing table, the tuples whose FK equals this
			// record's primary key.
			vectRid=searchRid((String)nameFK.elementAt(m),valori);
			if (!vectRid.isEmpty()){
				action=GC_SYSREF.getAction((String)nameFK.elementAt(m));
				// "N" means NO ACTION: a referencing tuple exists, so the operation must be
				// refused.
				if (action.equals("N"))
					noAction=true;
				else if(action.equals("C")){
					Record referenceRec;
					GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), refTabName, KSQL.transId);
					int k=0;
					//trova ricorsivamente tra le tabelle referenziatanti
					while(k<vectRid.size() && !noAction){
						referenceRec=rel.HF_getRecord((Rid)vectRid.elementAt(k));
						nameRef=GC_SYSREF.getReferencingTable(refTabName);
						noAction=checkReferIntegrityConstr(nameRef,refTabName,referenceRec);
						k++;
					}
					rel.HF_close();
				}
				else noAction=false;
			}
		}
	}
	return noAction;
  }

  /**
    * utilizzato in checkTypeFKandPk(), serve per costruire il vettore
    * di tipi degli atributi della chiave esterna.
    * @param attrFK vettore degli attributi della chiave esterna
    * @param tabName nome della tabella
    * @param seqType vettore sequenza di tipi d'ogni attributo della tabella
    * @param seqAttributes vettore della sequenza di attributi della tabella
    * @return vettore di tipi della chiave esterna
    * viene utilizzato il metodo findTypeAttr() della classe Misc
  */
  public static Vector createVectType(Vector attrFK, String tabName, Vector seqType, Vector seqAttributes){
	Vector typeForeign=new Vector();
	String name="",tipo="";
        // The types come out in the order of attrFK, so they can be compared position by position
        // with the primary key types.
        for(int g=0;g<attrFK.size();g++){
                name=(String)attrFK.elementAt(g);
                tipo=Misc.findTypeAttr(seqType,seqAttributes,name);
                typeForeign.addElement(tipo);
        }
	return typeForeign;
  }
  /**
    * utilizzato in setNull, serve per aggiornare un indice di una tabella.
    * @param nameIdx nome indice da aggiornare
    * @param vectRid vettore di Rid relativi alle tuple da aggiornare
    * @param nameToUpd attributi del nuovo valore chiave da aggiornare nell'indice
    * @param valToUpd nuovo valore nella struttura (se vuoto si usa il valore null)
    * @return nulla (sostiuisce la vecchia chiave con la nuova nella struttura dati dell'indice)
  **/
  public static void updateIndex(String nameIdx,Vector vectRid,Vector nameToUpd, Vector valToUpd)throws Exception{
	Vector valKey=new Vector();
	int j=0;
	boolean trovato=false;
	Vector attrName=GC_SYSKEYS.getColName(nameIdx);
	Rid rid;
	Index idx=new Index(BDConnect.dbPath(), BDConnect.dbName(), nameIdx, KSQL.transId);
	// The scan runs from the smallest key to the largest, so it visits every entry in the index.
	Vector min=idx.I_getMin();
	Vector max=idx.I_getMax();
	ScanIndex scan=new ScanIndex(idx,min,max);
	Vector newValKey=new Vector(),oldValKey=new Vector();
	Vector newKey=new Vector();
	Vector oldRid=new Vector();
	while(!scan.IS_isDone()){
		rid=scan.IS_getCurrent().getRid();
		// Only entries whose rid is in vectRid are rewritten.
		if(Misc.ridIsInVect(rid,vectRid)){
			valKey=scan.IS_getCurrent().getChiave();
			newValKey=new Vector();
			for(int i=0;i<attrName.size();i++){
				j=0;
				trovato=false;
				while(!trovato && j<nameToUpd.size()){
					if(((String)attrName.elementAt(i)).equals((String)nameToUpd.elementAt(j))){
						// An empty valToUpd means set to NULL. For example, with index columns
						// [a,b], nameToUpd [b] and key [1,2], the new key is [1,NULL].
						if(valToUpd.isEmpty())
							newValKey.addElement(K.NULL_FLD);
						else newValKey.addElement((String)valToUpd.elementAt(j));
						trovato=true;
					}
					j++;
				}
				// Columns that are not being updated keep their current value.
				if(!trovato)
					newValKey.addElement(valKey.elementAt(i));
			}
			// Changes are only collected here. They are applied after the scan is closed, so the
			// index is not modified while it is being iterated. Keys that stay the same are
			// skipped.
			if(!VectorUtility.areEquals(valKey,newValKey)){
				oldValKey.addElement(valKey);	// usata poi in tryUpdate(vecchiaChiave,nuovaChiave)
				newKey.addElement(newValKey);
				oldRid.addElement(rid);
			}
		}
		scan.IS_next();
	}
	scan.IS_close();
	idx.I_close();
	// Each old/new pair is swapped through tryUpdate, which reports failures through its boolean
	// result.
	for(int i=0;i<oldValKey.size();i++){
		if(tryUpdate(nameIdx,(Vector)oldValKey.elementAt(i),(Vector)newKey.elementAt(i),
							(Rid)oldRid.elementAt(i)))
			Errors.execError("Cannot update index " + nameIdx + " with key " + newKey.elementAt(i).toString());
	}
  }

  /**
    * Controlla che la chiave esterna sia corretta.
    * Controlla che al vettore di seguenza di chiavi esterne specificate nella create table
    * rispetti i vincoli di integrità.
    * Controlla che le tabelle referenziate nella chiave esterna siano effettivamente definite
    * nel database. Controlla che esista già la chiave primaria delle tabelle referenziate.
    * Controlla inoltre che che siano uguali sia di tipi che di nomi di colonne della chiave esterna
    * con gli equivalenti della primary key delle tabelle referenziate.
    * Controlla che gli attributi delle chiavi esterne con azione SET NULL non siano dichiarati NOT NULL
    * @param allForeignKey definizioni delle chiavi esterne
    * @param seqAttributes vettore degli attributi della tabella
    * @param seqType vettore di tipi degli attributi di una tabella
    * @param tabName nome della tabella
    * @param nameInd nome della primary key
    * @param type vettore del tipo degli attributi della primary key
  **/
  public static void checkForeignKey(Vector allForeignKey,Vector seqAttributes, Vector seqType,String tabName,String nameInd,Vector type)throws Exception{
	// Order of checks: referenced tables, FK attributes, duplicate FKs, repeated attributes, types
	// against the PK, and SET NULL against NOT NULL. The first failure raises the error.
	isInDBRefTab(allForeignKey,tabName);
	attrFKIsInTabCheck(allForeignKey,seqAttributes,tabName);
	uniqueFKeyCheck(allForeignKey,tabName);
	attrDistinctFKeyCheck(allForeignKey);
	checkTypeFKandPk(allForeignKey,tabName,seqType,seqAttributes,nameInd,type);
	notNullFKeyCheck(allForeignKey,seqAttributes,seqType,tabName);
  }

  /**
    * utilizzato in CheckForeignKey(), controlla che le tabelle referenziate nella chiave esterna siano effettivamente definite
    * nel database.
    * @param allForeignKey vettore definito che contiene la definizione delle foreign key.
    * @param tabName nome della tabella a cui appartengono le foreign key
  **/
  public static void isInDBRefTab(Vector allForeignKey, String tabName) throws Exception{
	Vector nameRefTab=getNameRefTab(allForeignKey);
  	for(int i=0;i<nameRefTab.size();i++){
  		String name=(String)nameRefTab.elementAt(i);
		// A foreign key may reference the table being created, which is not yet in GC_SYSTABLE.
		if(!GC_SYSTABLE.isIn(name) && !tabName.equals(name))
			Errors.semanticError("The table  "+name+" does not defined"," in the current database ");
	}
  }

  /**
    * utilizzato in CheckForeignKey(), controlla che la chiave esterna abbia attributi che specificano
    * degli attributi della tabella alla quale appartiene.
    * @param allForeignKey vettore definito che contiene la definizione delle foreign key.
    * @param seqAttributes vettore di attributi della relazione.
    * @param tabName nome della tabella che contiene le chiavi esterne.
  **/
  public static void attrFKIsInTabCheck(Vector allForeignKey, Vector seqAttributes,String tabName)throws Exception{
  	for(int i=0;i<allForeignKey.size();i++)
  		if(!Misc.isIn((Vector)((Vector)allForeignKey.elementAt(i)).elementAt(1),seqAttributes))
 	 		Errors.semanticError("Some attributes of ",((Vector)allForeignKey.elementAt(i)).elementAt(1).toString()
						," hasn't attributes on table "+tabName);

  }

  /**
    * utilizzato in CheckForeignKey(), controlla che non esistano due foreign key con gli stessi attributi
    * che referenziano la stessa tabella o che hanno azioni diverse.
    * @param allForeignKey vettore di vettori di seguenza di attributi definiti delle foreign key.
    * @param tabName nome della tabella
  **/
  public static void uniqueFKeyCheck(Vector allForeignKey, String tabName)throws Exception{
	Vector fk1=new Vector(),fk2=new Vector();
	boolean already=false;
	String action1="",action2="",tabRefName1="",tabRefName2="";
	for(int i=0;i<allForeignKey.size();i++){
		fk1=(Vector)allForeignKey.elementAt(i);
		// FK definition layout: 0 is the key name, 1 the attributes, 2 the referenced table, 4 the
		// delete action.
		action1=(String)fk1.elementAt(4);
		tabRefName1=(String)fk1.elementAt(2);
		for (int j=0;j<allForeignKey.size();j++){
			// Each FK is compared with every other FK, never with itself.
			if(i!=j){
				fk2=(Vector)allForeignKey.elementAt(j);
				action2=(String)fk2.elementAt(4);
				tabRefName2=(String)fk2.elementAt(2);
				already=VectorUtility.areEquals((Vector)fk2.elementAt(1),(Vector)fk1.elementAt(1));
			}
			// The same attribute list pointing to the same table is rejected.
			if(already && tabRefName1.equals(tabRefName2))
				Errors.semanticError("Already definined a  foreign key with attributes",(Vector)fk2.elementAt(1)+" on table "+tabName,"referencing "+tabRefName2);
			// The same attribute list with a different delete action is also rejected.
			if(already && !action1.equals(action2))
				Errors.semanticError("The actions for deleting are not tehe same");
		}
	}
  }
  /**
    * utilizzato nella CheckForeignKey(), controlla che gli attributi che definiscono ogni foreign key non siano ripetuti.
    * @param allForeignKey vettore di seguenza di foreign key definiti.
  **/
  public static void attrDistinctFKeyCheck(Vector allForeignKey)throws Exception{
	Vector attrFK=new Vector();
	for(int i=0;i<allForeignKey.size();i++){
		attrFK=(Vector)((Vector)allForeignKey.elementAt(i)).elementAt(1);
		if(Misc.doppi(attrFK))
 	 		Errors.semanticError("The attributes name is repeted", " in Foreign Key clause "+((Vector)((Vector)allForeignKey.elementAt(i)).elementAt(1)).toString());
	}
  }
  /**
    * utilizzato nella CheckForeignKey(), controlla che la chiave esterna sia corretta.
    * @param allForeignKey vettore di foreign key della tabella.
    * @param tabName nome della tabella
    * @param seqType che contiene la sequenza di tipi degli attributi della relazione.
    * @param seqAttributes che contiene la sequenza di stringheche contiene il nome di ogni attributo della realzione.
    * @param nameInd nome della primary key
    * @param type vettore del tipo degli attributi della primary key
  **/
  public static void checkTypeFKandPk(Vector allForeignKey,String tabName, Vector seqType, Vector seqAttributes, String nameInd, Vector type)throws Exception{
	Vector actualFK=new Vector();
	String keyName="",refTabName="";
	Vector attrFK=new Vector();
	for(int i=0;i<allForeignKey.size();i++){
		actualFK=(Vector)allForeignKey.elementAt(i);
		keyName=(String)actualFK.elementAt(0);
		attrFK=(Vector)actualFK.elementAt(1);
		refTabName=(String)actualFK.elementAt(2);
       		if (!GC_SYSTABLE.isIn(refTabName) && !tabName.equals(refTabName))
			Errors.semanticError("The table "+refTabName+" does not exist in the current DATABASE");
		String refKeyName;
		// For a self-reference, the primary key being defined (nameInd and type) is used, because
		// the catalog does not hold it yet.
		if (tabName.equals(refTabName))
			refKeyName=nameInd;
		else refKeyName = GC_SYSINDEXS.getPrimaryKey(refTabName);		// prendo il nome della primary key che mi servira' per confrontare i tipi di dati

		// An empty name from the catalog means the referenced table has no primary key.
		if (refKeyName.equals(""))
			Errors.semanticError("There is no primary key on "+refTabName+" table");

		Vector typePrimary;
		if (!tabName.equals(refTabName))
			typePrimary=GC_SYSINDEXS.getTypeAttr(refKeyName,refTabName);
		else typePrimary=type;
		Vector typeForeign=createVectType(attrFK,tabName,seqType,seqAttributes);
		// The type lists must match in length and in order, so the column count is checked as
		// well.
		boolean resultEqualType=VectorUtility.areEquals(typePrimary, typeForeign);
		if(!resultEqualType)
		 	Errors.semanticError("The type or the number of attributes", "of Foreign Key are not the same", " as in the Primary Key of "+refTabName);
	}
  }

  /**
    * Restituisce vettore di sequenza di attributi della chiave esterna della tabella
    * @param allForeignKey vettore di foreign key
    * @return vettore di attributi delle foreign key della tabella
  **/
  public static Vector getSeqAttrFK(Vector allForeignKey) throws Exception{
	Vector vect=new Vector();
	Vector attr=new Vector();
	for(int i=0;i<allForeignKey.size();i++){
		attr=(Vector)((Vector)allForeignKey.elementAt(i)).elementAt(1);
		vect.addElement(attr);
	}
        return vect;
  }

  /**
    * utilizzato in isInDBRefTab(), restituisce vettore di nomi delle tabelle refenziate nella struttura
    * composta dagli attributi della chiave esterna della tabella
    * @param allForeignKey vettore di foreign key
    * @return vettore di nomi delle tabelle referenziate nella chiave esterna della tabella che si sta definendo
  **/
  public static Vector getNameRefTab(Vector allForeignKey) throws Exception{
	Vector vect=new Vector();
	for(int i=0;i<allForeignKey.size();i++){
		String name=(String)((Vector)allForeignKey.elementAt(i)).elementAt(2);
		vect.addElement(name);
	}
        return vect;
  }


  /**
    * utilizzato in CheckForeignKey(), controlla che gli attributi dichiarati nella chiave esterna
    * con azione SET NULL non siano stati dichiarati NOT NULL
    * @param allForeignKey vettore di chiave esterna.
    * @param seqAttributes contiene i nomi degli attributi da cui comprendere gli attributi della chiave esterna
    * @param seqType sequenza dei tipi degli attributi della relazione e degli attributi della chiave esterna
    * @param tabName nome della relazione
  **/
  public static void notNullFKeyCheck(Vector allForeignKey,Vector seqAttributes,Vector seqType,String tabName)throws Exception{
	boolean trovato=false;
        Vector attrFK=new Vector();
	int k=0;
        for(int i=0;i<allForeignKey.size();i++){
                String action=(String)((Vector)allForeignKey.elementAt(i)).elementAt(4);
                // "S" is SET NULL. Its columns must be nullable, because the action writes NULL
                // into them.
                if(action.equals("S")){
                        attrFK=(Vector)((Vector)allForeignKey.elementAt(i)).elementAt(1);
                        for (int j=0;j<attrFK.size();j++){
				trovato=false;
				k=0;
				while(k<seqAttributes.size() && !trovato)
                                	if(((String)attrFK.elementAt(j)).equals((String)seqAttributes.elementAt(k)))
						trovato=true;
					else k++;
				// Here isNull() true means the column allows NULL. A name not found in
				// seqAttributes is not checked.
				if(trovato && !((Type)seqType.elementAt(k)).isNull())
					Errors.semanticError("The attribute "+(String)seqAttributes.elementAt(k)+" is declared NOT NULL");
                        }
                }
        }
  }
  /**
    * Inserisce gli indici relativi a ogni chiave esterna definita.
    * @param allForeignKey vettore di chiave esterna da inserire.
    * @param venv environment valore
    * @param tenv environment tipo
    * @param tabName nome della relazione a cui appartengono le Foreign Key
    * @param output per eventuali messaggi di errore
    * @return true se si sono verificati errori
  **/
  public static boolean createIndexFKey(Vector allForeignKey, TyEnvVal venv, TyEnvType tenv, String tabName, MyPrintWriter output)throws Exception{
	SQLCommand sqlIdxFKey;
	Vector vect=new Vector();
	String nameIdxFKey;
	Vector attrIdxFKey=new Vector(),attributes=new Vector();
	// With no foreign keys, nothing is created and false is returned.
	if(allForeignKey.size()!=0){
		int r=0;
        	while(r<allForeignKey.size()){
			vect=(Vector)allForeignKey.elementAt(r);
			attributes=(Vector)vect.elementAt(1);
			attrIdxFKey=new Vector();
			for(int k=0;k<attributes.size();k++){
                		// FK index columns are always ascending, in the order of the FK
                		// attributes.
                		StringPair pairFKey=new StringPair((String)attributes.elementAt(k),"asc");
                		attrIdxFKey.addElement(pairFKey);
			}
             		nameIdxFKey=(String)vect.elementAt(0);
                 	// The "F" kind marks this as a foreign key index.
                 	sqlIdxFKey=new CreateIndex(nameIdxFKey, tabName, attrIdxFKey, false, "F", output);
                      	try {
                 		sqlIdxFKey.check(tenv);
                        	sqlIdxFKey.eval(venv);
        			r++;
                      	} catch (Exception e) {
                  		// The first FK index that fails stops the loop. Indexes created before it
                  		// remain in place.
                  		return true;
                     	}

		}
		// The SYSREF rows are written only after every FK index has been created.
		return GC_SYSREF.insertInSYSREF(allForeignKey,tabName,venv,tenv,output);
	}else return false;
  }

  /**
    * tryInsert : tenta l'inserimento di una chiave nell'indice
    *
    * @param indName nome indice
    * @param struttChiave valori attributi indice
    * @param rid rid della tupla
    */
  public static void tryInsert(String indName, Vector struttChiave, Rid rid) throws Exception {
  	Index indice = new Index(BDConnect.dbPath(),BDConnect.dbName(),indName,KSQL.transId);

    	try {
        	// On a too-long or duplicate key the index is closed before Errors.execError reports
        	// the failure.
        	indice.I_insertEntry(struttChiave, rid);
    	} catch (GSexception.LongKeyException e) {
    		indice.I_close();
	    	Errors.execError("The key is too long");
    	} catch(GSexception.DuplicateKeysException e) {
        	indice.I_close();
		String attrKey = struttChiave.toString();
		Errors.execError("Duplicate Key: " + attrKey);
    	}

    indice.I_close();
  }

  /**
    * Elimina un elemento da tutti gli indici della tabella, ignorando gli errori
    * @param rid del record che riferisce un insieme di attributi che sono stati eliminati
    * @param rec elemento rilevato dal rid
    * @param indiciSuTab vettore di indici sulla tabella della chiave
    * @param seqAttrRel sequenza di attributi della relazione
    * @return Void
    **/
  public static void deleteElementFromIndex(Rid rid, Record rec,Vector indiciSuTab,Vector seqAttrRel)throws DeadlockException{
  	Vector struttChiave=new Vector();
  	String idxName="";
  	for(int p=0;p<indiciSuTab.size();p++){
  		idxName=(String)indiciSuTab.elementAt(p);
  		struttChiave=buildKeyIndex(rec,seqAttrRel,idxName);
      		try {
			// Errors from each index are swallowed, so one failing index does not stop deletion
			// from the others.
			tryDelete(idxName,struttChiave,rid);
		} catch(Exception e) { }
  	}
  }

  /**
    * Restituisce le posizioni nella tabella degli attributi della foreign key
    * @param idxName nome dell'indice della foreign key
    * @return vettore di Integer con le posizioni degli attributi
  **/
  public static Vector getPosFK(String idxName) throws Exception{
	Vector tabNamePKattr=GC_SYSFOREIGNKEYS.getColName(idxName);
	Vector position=new Vector();
	String info="";
	for(int i=0;i<tabNamePKattr.size();i++){
		// Field 4 of the GC_SYSFOREIGNKEYS row holds the attribute position as text. A non-numeric
		// value throws NumberFormatException.
		info=GC_SYSFOREIGNKEYS.getInfo((String)tabNamePKattr.elementAt(i),idxName).getField(4);
		Integer pos=new Integer(Integer.parseInt(info));
		position.addElement(pos);
	}
  	return position;
  }

  /**
    * Cancella la tupla e le sue chiavi da tutti gli indici della tabella,
    * poi propaga la cancellazione alle tabelle referenzianti.
  **/
  public static void cascade(String tabName, String nameIdx, Vector valori, Record rec, Rid rid) throws Exception{
	// The referencing tables are read before anything is deleted.
	Vector supp=GC_SYSREF.getReferencingTable(tabName);
	GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tabName, KSQL.transId);
	Vector attributes=GC_SYSCOLS.getAttrRel(tabName);
	rel.HF_getRecord(rid);
  	Vector nameIdxOnTable=GC_SYSINDEXS.getAllIndexs(tabName);
  	String indice;
  	Vector nameKeyAttr=new Vector();
  	Vector val;
  	for(int j=0;j<nameIdxOnTable.size();j++){
    		indice=(String)nameIdxOnTable.elementAt(j);
    		nameKeyAttr=GC_SYSKEYS.getColName(indice);
  		// For the FK index being followed, the key is the given valori. For every other index, the
  		// key is rebuilt from the record.
  		if(indice.equals(nameIdx))
			tryDelete(indice,valori,rid);
  		else{
    			val=buildKeyIndex(rec,attributes,indice);
    			tryDelete(indice,val,rid);
  		}
	}
	// The tuple is removed only after its keys are gone from every index on the table.
	rel.HF_deleteRecord(rid);
        rel.HF_close();
	// Deletion then spreads to the tuples that reference this one, through cascadeAndSetNull.
	if(supp.size()!=0)
		cascadeAndSetNull(supp,tabName,rec);
  }

  /**
    * metodo ricorsivo, utilizzato per
    * la cancellazione di tuple nelle tabelle referenzianti una tupla cancellata, effettuata tramite CASCADE o con SET NULL.
    * @param nameRefTab vettore di tutte le tabelle che referenziano la tabella del record.
    * @param tabName nome della tabella che sta richiedendo di aggiornare o cancellare una tupla.
    * @param rec record dal quale prendo i valori di determinate colonne che sono in comune.
    * @return void
    */
  public static void cascadeAndSetNull(Vector nameRefTab, String tabName, Record rec) throws Exception{
	Vector vectRid;
	String nameIdx,action,nameKey;
	for(int i=0;i<nameRefTab.size();i++){
		Vector nameFK=GC_SYSREF.getNameFK((String)nameRefTab.elementAt(i),tabName);
		for(int j=0;j<nameFK.size();j++){
			nameIdx=(String)nameFK.elementAt(j);
			action=GC_SYSREF.getAction(nameIdx);
			Vector attributes=GC_SYSFOREIGNKEYS.getColName(nameIdx);
			nameKey=GC_SYSINDEXS.getPrimaryKey(tabName);
			Vector nameKeyAttr=GC_SYSKEYS.getColName(nameKey);
			// The FK values to look up are the primary key values of rec in tabName.
			Vector valori=UpdateUtility.getValAttr(nameKeyAttr,tabName,rec);
			Vector position=getPosFK(nameIdx);
			vectRid=searchRid((String)nameFK.elementAt(j),valori);
			// SET NULL is applied even when vectRid is empty; in that case nothing is changed.
			if(action.equals("S"))
				setNull((String)nameRefTab.elementAt(i),nameIdx,valori,vectRid,attributes,position);
			else if (! vectRid.isEmpty() && action.equals("C")){
				GenericHeapFile hf= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), (String)nameRefTab.elementAt(i), KSQL.transId);
				// Each referencing tuple is deleted through cascade, which recurses further down
				// the chain.
				for(int k=0;k<vectRid.size();k++){
					Record referencingRec=hf.HF_getRecord((Rid)vectRid.elementAt(k));
					cascade((String)nameRefTab.elementAt(i),nameIdx,valori,referencingRec,(Rid)vectRid.elementAt(k));
				}
				hf.HF_close();
			}
		}
	}
  }

  /**
    * tryDelete : tenta la cancellazione di una chiave dall'indice
    * @param indName nome indice
    * @param struttChiave valori attributi indice
    * @param rid rid della tupla
    */
  public static void tryDelete(String indName, Vector struttChiave, Rid rid) throws Exception {
  	Index indice = new Index(BDConnect.dbPath(), BDConnect.dbName(), indName, KSQL.transId);

    	try{
    		// A missing key is reported through Errors.execError after the index is closed.
    		indice.I_deleteEntry(struttChiave, rid);
    	} catch(GSexception.NotFoundKeyException e) {
        	indice.I_close();
		Errors.execError("Key not found");
    	}
    	indice.I_close();
  }

  /**
    * utilizzato in cascadeAndSetNull per mettere a null tutti gli attributi della tupla che vengono riferiti nella chiave esterna,
    * aggiornando anche gli indici della tabella
    * @param tabName nome della relazione della tupla di cui devono essere messi a null gli attributi riferiti dalla chiave esterna
    * @param indice nome dell'indice
    * @param valKey valori della chiave
    * @param vectRid vettore di Rid dei record da modificare
    * @param attributes attributi della chiave esterna
    * @param posAttrRel vettore di posizioni degli attributi da modificare nella tupla
    * @return void
  **/

  public static void setNull(String tabName, String indice, Vector valKey, Vector vectRid, Vector attributes,Vector posAttrRel)throws Exception{
	IteratoreIndex scanIdx=null;
	Record rec=new Record("");
	GenericHeapFile rel= GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tabName, KSQL.transId);
	Vector nameIdxOnTable=GC_SYSINDEXS.getAllIndexs(tabName);
  	String nameIdx;
  	Vector nameKeyAttr=new Vector();
	Vector nameToUpd=new Vector();
  	for(int j=0;j<nameIdxOnTable.size();j++){
    		nameIdx=(String)nameIdxOnTable.elementAt(j);
    		nameKeyAttr=GC_SYSKEYS.getColName(nameIdx);
		// Other indexes have only the columns they share with the FK set to NULL. The FK index
		// itself has all of its columns set to NULL.
		if(!nameIdx.equals(indice)){
			for(int k=0;k<nameKeyAttr.size();k++){
				for(int h=0;h<attributes.size();h++){
					if(((String)nameKeyAttr.elementAt(k)).equals((String)attributes.elementAt(h)))
						nameToUpd.addElement((String)nameKeyAttr.elementAt(k));
				}
				if(!nameToUpd.isEmpty())
					updateIndex(nameIdx,vectRid,nameToUpd,new Vector());
			}
  		}else{
  			updateIndex(indice,vectRid,nameKeyAttr,new Vector());
		}
  	}
  	// Indexes are updated first, while the heap still holds the old values. Then every FK position
  	// in each tuple is set to NULL_FLD.
  	for (int i=0;i<vectRid.size();i++){
  		Rid rid=(Rid)vectRid.elementAt(i);
  		rec=rel.HF_getRecord(rid);
  		for(int k=0;k<posAttrRel.size();k++)
    			rel.HF_updateRecord(rid,(Integer)posAttrRel.elementAt(k),K.NULL_FLD);
    	}

  	rel.HF_close();
  }
}
