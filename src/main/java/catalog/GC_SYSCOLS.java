/*
 * Reads and writes the SYSCOLUMNS catalog relation, which holds one row per column of every table.
 * Each method opens the relation in the database that BDConnect names, under the current
 * KSQL.transId, scans it record by record and closes it before returning, so a database must be
 * connected first. Rows are read through getField counting from 1: column name, table name,
 * position, type text, nullable flag and key flag, the layout insertInSYSCOLS writes. Lookups by
 * column and table name stop at the first matching row.
 */
package catalog;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import Utility.Debug;

import java.util.StringTokenizer;
import java.util.Vector;

import meldaLio.KSQL;

import type.BoolType;
import type.IntType;
import type.StrType;
import type.Type;

import windows.MyPrintWriter;

public class GC_SYSCOLS{

	/**
	 * True once a row matches both names; the loop ends at the first match or when the scan is
	 * exhausted.
	 */
	public static boolean isIn(String colName, String tabName) throws DeadlockException {
		Rid rid;
		Record rec;
		boolean trovato=false;
		
		GenericHeapFile rel = GenericHeapFile.newHeapFile( BDConnect.dbPath(),
												   BDConnect.dbName(),
												   "SYSCOLUMNS",
												   KSQL.transId
												 );
		ScanHeapFile scan = new ScanHeapFile(rel);

		while (!trovato && !scan.HFS_isDone()){
			rid = scan.HFS_getCurrent();
			rec = rel.HF_getRecord(rid,null);
			if (rec.getField(1).equals(colName) && rec.getField(2).equals(tabName))
				trovato=true;
			scan.HFS_next();
		}
		rel.HF_close();
		return trovato;
	}

	/**
	 * Appends rec as given, without checking for an existing row; the caller supplies all six
	 * fields.
	 */
	public static void addInfo(Record rec) throws DeadlockException {
		GenericHeapFile rel = GenericHeapFile.newHeapFile( BDConnect.dbPath(),
														BDConnect.dbName(),
														"SYSCOLUMNS",
														KSQL.transId);
		rel.HF_insertRecord(rec);
		rel.HF_close();
	}

	public static void removeInfo(String colName, String tabName) throws DeadlockException {
		Rid rid = null;
		Record rec;
		boolean trovato = false;
		
		GenericHeapFile rel = GenericHeapFile.newHeapFile( BDConnect.dbPath(),
															BDConnect.dbName(),
															"SYSCOLUMNS",
															KSQL.transId);
		ScanHeapFile scan = new ScanHeapFile(rel);
		// When a match sets trovato, rid still holds that row's id because HFS_next does not touch
		// rid; only the first matching row is deleted, and nothing happens if none matches.
		while (!trovato && !scan.HFS_isDone()){
			rid = scan.HFS_getCurrent();
			rec = rel.HF_getRecord(rid);
			if (rec.getField(1).equals(colName) && rec.getField(2).equals(tabName))
				trovato=true;
			scan.HFS_next();
		}
		if (trovato)
			rel.HF_deleteRecord(rid);
		rel.HF_close();
	}

	/**
	 * Returns the first row matching both names, or the Record built from a single space when none
	 * does; getType and isKey read fields 4 to 6 of the result.
	 */
	public static Record getInfo(String colName, String tabName) throws DeadlockException {
		GenericHeapFile rel;
		ScanHeapFile scan;
		Rid rid;
		Record rec = new Record(" ");
		boolean trovato = false;
		Record record = new Record(" ");
		
		rel = GenericHeapFile.newHeapFile( BDConnect.dbPath(),
															BDConnect.dbName(),
															"SYSCOLUMNS",
															KSQL.transId);
		scan = new ScanHeapFile (rel);

		if(Debug.level>3) 
			Debug.stampa("GC_SYSCOLS:getInfo():ho creato lo scan");
		while (!trovato && !scan.HFS_isDone()) {
			rid = scan.HFS_getCurrent();
			rec = rel.HF_getRecord(rid);
			if ((rec.getField(1).equals(colName)) && (rec.getField(2).equals(tabName))) {
				trovato = true;
				record = rec;
			}
			scan.HFS_next();
		}
		if(Debug.level>3) 
			Debug.stampa("GC_SYSCOLS:getInfo():esce dal while");
		rel.HF_close();
		return record;
	}



	public static Vector getAttrRel(String tabName) throws DeadlockException{
		GenericHeapFile rel;
		ScanHeapFile scan;
		Rid rid;
		String attrName;
		Record rec = new Record("");
		Vector seqAttr = new Vector();
		
		if(Debug.level>4)
			Debug.stampa("GC_SYSCOLS.getAttrRel(): inizio metodo");

		rel = GenericHeapFile.newHeapFile( BDConnect.dbPath(),
															BDConnect.dbName(),
															"SYSCOLUMNS",
															KSQL.transId);
		scan = new ScanHeapFile (rel);
	
		if(Debug.level>4)
			Debug.stampa("GC_SYSCOLS.getAttrRel(): ha creato lo scan");

		// Scans the whole relation, collecting the column names of tabName in the order the scan
		// meets them; an unknown table gives an empty Vector.
		while (!scan.HFS_isDone()) {
			rid = scan.HFS_getCurrent();
			rec = rel.HF_getRecord(rid);

			if(Debug.level>4)
				Debug.stampa("GC_SYSCOLS.getAttrRel(): ha letto il record");

			if (rec.getField(2).equals(tabName)) {
				attrName = rec.getField(1);
				 seqAttr.addElement(attrName);
			}
			scan.HFS_next();
			if(Debug.level>4)
				Debug.stampa("GC_SYSCOLS.getAttrRel(): ha eseguito scan.next()");
		}

		if(Debug.level>4)
			Debug.stampa("GC_SYSCOLS.getAttrRel(): esce dal while");
		rel.HF_close();
		return seqAttr;

		}



	/**
	 * Returns one Type per column of tabName, in scan order, decoded the same way as in getType.
	 */
	public static Vector getTypeRel(String tabName) throws DeadlockException{
		GenericHeapFile rel;
		ScanHeapFile scan;
		Rid rid;
		String strtype, isN;
		Record rec = new Record("");
		boolean isnull;
		Vector type1 = new Vector();

		

		rel = GenericHeapFile.newHeapFile( BDConnect.dbPath(),
															BDConnect.dbName(),
															"SYSCOLUMNS",
															KSQL.transId);
		scan = new ScanHeapFile (rel);

		

		while (!scan.HFS_isDone()) {
			rid = scan.HFS_getCurrent();
			rec = rel.HF_getRecord(rid);
			if (rec.getField(2).equals(tabName)) {
				strtype = rec.getField(4);
				isN = rec.getField(5);
				// Only F means not nullable; any other flag value counts as nullable.
				if (isN.equals("F")) {
					isnull = false;
				}else {
					isnull = true;
				}
				
				if (strtype.equals("integer")) {
					type1.addElement(new IntType(isnull));
				} else if (strtype.equals("boolean")){
						type1.addElement(new BoolType(isnull));
				} else {
					// Other types carry a length: for text of the form name(20), the delimiters
					// space and parentheses yield the tokens name and 20, and the second token
					// becomes the StrType length.
					StringTokenizer sTokens = new StringTokenizer(strtype," ()");
					sTokens.nextToken();
					strtype = sTokens.nextToken();
					type1.addElement(new StrType(Integer.parseInt(strtype),isnull));
				}
			}
			scan.HFS_next();
		}

		rel.HF_close();
		return type1;
	}

	/**
	 * Registers SYSCOLUMNS itself: one row in SYSTABLE and six rows here, one for each of its
	 * columns.
	 */
	public static void insertCatalogueInfo() throws DeadlockException {
		Record rec;

		//inserisco i dati per la tabella SYSCOLUMNS nella relazione SYSTABLE
		rec = new Record(KSQL.SYSCOLS_REC);
		GC_SYSTABLE.addInfo(rec);

		//inserisco i dati per la tabella SYSCOLUMNS nella relazione SYSCOLUMNS
		rec = new Record(KSQL.REC_NAME);
		addInfo(rec);
		rec =new Record(KSQL.REC_TABLE);
		addInfo(rec);
		rec =new Record(KSQL.REC_COLNUM);
		addInfo(rec);
		rec =new Record(KSQL.REC_COLTYPE);
		addInfo(rec);
		rec =new Record(KSQL.REC_ISNULL);
		addInfo(rec);
		rec =new Record(KSQL.REC_ISKEY);
		addInfo(rec);
	}



	

	/**
	 * Decodes the type text and nullable flag of one column into a Type object.
	 */
	public static Type getType(String colName, String tabName) throws DeadlockException{
		Type type1 = null;
		Record rec = getInfo(colName, tabName);
		String strtype, isN;
		boolean isnull=false;

		strtype = rec.getField(4);
		isN = rec.getField(5);

		if (isN.equals("F")) {
			isnull = false;
		}else {
			isnull = true;
		}

		if (strtype.equals("integer")) {
			type1=(new IntType(isnull));
		} else if (strtype.equals("boolean")){
				type1= new BoolType(isnull);
		} else {
			StringTokenizer sTokens = new StringTokenizer(strtype," ()");
			sTokens.nextToken();
			strtype = sTokens.nextToken();
			type1 = new StrType(Integer.parseInt(strtype), isnull);
		}

		return type1;
	}

	/**
	 * Only the flag T in field 6 marks a key column.
	 */
	public static boolean isKey(String colName, String tabName) throws DeadlockException{
		boolean isKey=false;
		Record rec = getInfo(colName, tabName);
		String isKeyString = rec.getField(6);
		if (isKeyString.equals("T")) {
			isKey = true;
		}
		return isKey;
	}

	/**
		Fornisce la posizione di un determinato attributo in una relazione.
	*/
	public static int getAttrPosition(String tabName, String colName)
	throws DeadlockException
	{
		// Returns field 3 of the first row matching both names, or 0 when none matches; here the
		// table name is the first argument. The break skips HFS_next because the scan ends anyway.
		Rid rid;
		Record rec = new Record("");
		boolean trovato = false;
		int position = 0;

		GenericHeapFile rel = GenericHeapFile.newHeapFile( BDConnect.dbPath(),
													BDConnect.dbName(),
													"SYSCOLUMNS",
													KSQL.transId);

		ScanHeapFile scan = new ScanHeapFile (rel);

		while (!scan.HFS_isDone()) {
			rid = scan.HFS_getCurrent();
			rec = rel.HF_getRecord(rid);
			if((rec.getField(2).equals(tabName))&&(rec.getField(1).equals(colName))){
				position = Integer.parseInt(rec.getField(3));
				break;
			}
			scan.HFS_next();
		}

		rel.HF_close();
		return position;
	}



	/**
		Fornisce un array di <code>int</code> con le posizioni degli
		attributi <code>attrs</code> nella relazione <code>tabName</code>.
		@param tabName	Relazione di cui si chiedono le posizioni degli attributi
		@param attrs	String vector contenente i nomi degli attributi
	*/
	public static int[] getAttrsPosition(String tabName, Vector attrs)
	throws DeadlockException
	{
		// Positions come back in the order of attrs, with 0 for unknown names; each name costs a
		// separate scan of the relation.
		int[] result = new int[attrs.size()];
		for(int i = 0; i < attrs.size(); i++)
		{
			result[i] = GC_SYSCOLS.getAttrPosition(tabName, (String)attrs.elementAt(i));
		}

	return result;
	}


	/** Inserisce i valori nuovi e significativi nella SYSCOLUMNS
	@param seqAttributes vector col nome di tutte le colonne della tabName
	@param tabName nome della tabella (uguale al nome del file nel file system)
	@param tabKey vector coi nomi degli attributi della chiave primaria
	@param seqType vector coi tipi degli attributi
	@param output destinazione del messaggio di conferma */

	public static void insertInSYSCOLS(Vector seqAttributes, String tabName, Vector tabKey, Vector seqType, MyPrintWriter output) throws DeadlockException{
		int colNum = 0;
		String colName = "";
		String colType = "";
		String isNull = "";
		String isKey = "";

		GenericHeapFile hf = GenericHeapFile.newHeapFile( BDConnect.dbPath(),
													BDConnect.dbName(),
													"SYSCOLUMNS",
													KSQL.transId );

		// seqType must line up index by index with seqAttributes; colNum = i+1, so the first
		// column gets position 1, which is what getAttrPosition returns for it.
		for (int i=0; i<seqAttributes.size(); i++){
			colName = (String) seqAttributes.elementAt(i);
			String hfName = tabName;
			colNum = i+1;
			Type type1 = (Type) seqType.elementAt(i);
			colType = type1.toString();
			if (type1.isNull()) {
				isNull = "T";
			}else{
				isNull = "F";
			}

			// The key flag is T when tabKey contains the name, compared with equals.
			if (tabKey.contains(colName)) {
				isKey = "T";
			}else {
				isKey = "F";
			}

			// This field order fixes the layout every reader relies on, from getField(1) for
			// colName to getField(6) for the key flag.
			String[] campiAttr = {colName,hfName,new Integer(colNum).toString(),colType,isNull,isKey};
			Record rec = new Record(campiAttr);
			hf.HF_insertRecord(rec);
		}

		// The confirmation goes to output before the relation is closed.
		output.append("The table "+ tabName +" has been created");
		output.append(KSQL.lineSeparator);
		hf.HF_close();

		return;
	}


}
