package catalog;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import Utility.Debug;

import meldaLio.KSQL;

/**
 * Classe Gestore Catalogo View <br>
 * Gestisce la relazione di catalogo SYSVIEWS, in cui la definizione di ogni vista
 * e' memorizzata in frammenti, uno per record.
 */
public class GC_SYSVIEW {

	/**
	 * Ricerca un record sul gestore di catalogo con a campo di identificazione
	 * il nome della view passato come parametro
	 * @param viewName nome della vista da cercare
	 * @return il Record trovato, oppure un Record vuoto se la vista non esiste
	 */		
	public static Record getInfo(String viewName) throws DeadlockException {

		Record rec = new Record(" ");
		boolean trovato = false;

		Record record = new Record(" ");

		// Each call opens SYSVIEWS under the current transaction, and HF_close at the end releases
		// it; a throw in between skips the close.
		GenericHeapFile rel =
				GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSVIEWS", KSQL.transId);
		ScanHeapFile scan = new ScanHeapFile(rel);

		// Stops at the first fragment whose first field matches, so only that one fragment is
		// returned, not the whole definition.
		while ((!trovato) && (!scan.HFS_isDone())) {

			Rid rid = scan.HFS_getCurrent();
			rec = rel.HF_getRecord(rid);
			if (rec.getField(1).equals(viewName)) {
				trovato = true;
				record = rec;
			}
			scan.HFS_next();
		}

		rel.HF_close();
		return record;
	}

	/**
	 * Ricerca il corpo della view sul gestore di catalogo con a campo di identificazione
	 * il nome della vista passata come parametro.<br>
	 * Ricompone l'intera definizione concatenando i frammenti memorizzati in record consecutivi
	 * @param viewName nome della view da cercare
	 * @return il testo della view, stringa vuota se la view non esiste
	 */		
	public static String getViewDefinition(String viewName) throws DeadlockException {

		// Fragments of one view are expected to be stored consecutively; the scan relies on that
		// order.
		Record rec = new Record(" ");
		boolean trovato = false;

		GenericHeapFile rel =
				GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSVIEWS", KSQL.transId);
		ScanHeapFile scan = new ScanHeapFile(rel);

		boolean primoRecord = true;
		StringBuffer SB = new StringBuffer();
		while (!scan.HFS_isDone()) {

			Rid rid = scan.HFS_getCurrent();
			rec = rel.HF_getRecord(rid);
			if (rec.getField(1).equals(viewName)) {
				if (primoRecord == true)
					primoRecord = false;
				// Concatenated in scan order, which is the insertion order of the 50-character
				// pieces.
				SB.append(rec.getField(2));
			}
			else
				if (!primoRecord)
					break;
			scan.HFS_next();
		}

		rel.HF_close();
		return SB.toString();
	}


	/**
	 * Aggiunge informazioni sulla relazione di catalogo SYSVIEWS
	 * @param rec Record da inserirvi
	 */
	public static void addInfo(Record rec) throws DeadlockException {

		if (Debug.level > 4)
			Debug.stampa("Inizio addInfo() di SYSTABLE ");

		GenericHeapFile rel =
				GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSVIEWS", KSQL.transId);

		if (Debug.level > 4)
			Debug.stampa("addInfo() di SYSVIEW: apre la rel");

		rel.HF_insertRecord(rec);
		if (Debug.level > 4)
			Debug.stampa("addInfo(): ha inserito il record");
		rel.HF_close();
	}

	/**
	 * Divide la definizione della vista in frammenti di 50 caratteri e per ogni
	 * frammento crea un record che viene inserito nella relazione SYSVIEWS.
	 * @param viewName nome della vista
	 * @param definition definizione della vista
	 */
	public static void insertViewDefinition(String viewName, String definition) throws DeadlockException {

		String[] aRow = new String[2];
		// An empty definition inserts no record at all, so getViewDefinition returns "" exactly as
		// for a view that does not exist.
		int len = definition.length(), fine;

		for (int i = 0; i < len; i = fine) {
			// Example: a 120-character definition gives pieces [0,50), [50,100) and [100,120).
			fine = i + 50;
			if (fine > len)
				fine = len;
			char[] dst = new char[fine - i];
			definition.getChars(i, fine, dst, 0);
			aRow[0] = viewName;

			// aRow is reused for every piece; each Record is built before the next iteration
			// overwrites the array.
			aRow[1] = new String(dst);
			Record rec = new Record(aRow);
			addInfo(rec);
		}
	}

	/**
	 * Inserisce informazioni sull'esistenza su questa relazione di catalogo nella relazione SYSTABLE
	 * e del suoi attributi nella relazione SYSCOLS
	 *
	 */
	public static void insertCatalogueInfo() throws DeadlockException {
		// Registers SYSVIEWS itself in SYSTABLE and then its two columns in SYSCOLS, one record
		// per column.
		Record rec = new Record(KSQL.SYSVIEW_REC); //SYSTABLE
		GC_SYSTABLE.addInfo(rec);

		rec = new Record(KSQL.REC_VIEWNAME); //SYSCOLS tutti gli attributi
		GC_SYSCOLS.addInfo(rec);
		rec = new Record(KSQL.REC_TEXT); //SYSCOLS tutti gli attributi
		GC_SYSCOLS.addInfo(rec);
	}

	/**
	 * Rimuove la definizione della vista dal catalogo di sistema
	 * @param viewName nome della vista da rimuovere
	 */
	public static void removeInfo(String viewName) throws DeadlockException {
		Rid rid = null;
		boolean trovato = false;
		Rid mrid = null;
		GenericHeapFile rel =
				GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSVIEWS", KSQL.transId);
		ScanHeapFile scan = new ScanHeapFile(rel);

		// Like getViewDefinition, deletion stops at the first non-matching record after the run,
		// so only the first consecutive block of fragments is removed.
		boolean primoRecord = true;
		while (!scan.HFS_isDone()) {
			rid = scan.HFS_getCurrent();

			Record rec = rel.HF_getRecord(rid);
			if (rec.getField(1).equals(viewName)) {
				if (primoRecord == true)
					primoRecord = false;
				// The record is deleted while the scan is positioned on it, and HFS_next is then
				// called from that position.
				rel.HF_deleteRecord(rid);
			} else {
				if (!primoRecord)
					break;
			}
			scan.HFS_next();
		}
		rel.HF_close();
	}

}
