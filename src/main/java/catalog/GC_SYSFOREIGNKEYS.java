package catalog;

import GestConc.DeadlockException;
import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;
import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import java.util.Vector;

import meldaLio.KSQL;

/**
 * Catalogue access for SYSFOREIGNKEYS, one row per column of a foreign key. By getField position a
 * record holds 1 the table, 2 the foreign key name, 3 the column count, 4 the column position in
 * the table, 5 the column name and 6 its 1-based sequence in the key (GC_SYSREF.insertInSYSREF).
 */
public class GC_SYSFOREIGNKEYS {

	private static GenericHeapFile open() throws DeadlockException {
		// Each call opens a new handle within the current transaction, and every caller closes it
		// before returning.
		return GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSFOREIGNKEYS", KSQL.transId);
	}

	/**
	 * Registers SYSFOREIGNKEYS in SYSTABLES and its six columns in SYSCOLS, in field order.
	 */
	public static void insertCatalogueInfo() throws DeadlockException {
		// Columns must be added in field order, from 1 to 6.
		GC_SYSTABLE.addInfo(new Record(KSQL.SYSFOREIGNKEYS_REC));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_FKTABNAME));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_FKNAME));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_FKCOLCOUNT));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_FKCOLNO));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_FKCOLNAME));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_FKCOLSEQ));
	}

	public static void addInfo(Record rec) throws DeadlockException {
		GenericHeapFile rel = open();
		rel.HF_insertRecord(rec);
		rel.HF_close();
	}

	/**
	 * Column names of the foreign key fkName, in key order.
	 */
	public static Vector getColName(String fkName) throws DeadlockException {
		Vector colonne = new Vector();
		GenericHeapFile rel = open();
		ScanHeapFile scan = new ScanHeapFile(rel);
		while (!scan.HFS_isDone()) {
			Rid rid = scan.HFS_getCurrent();
			Record rec = rel.HF_getRecord(rid);
			if (rec.getField(2).equals(fkName)) {
				// field 6 is the 1-based position, so rows may come in any order
				int seq = Integer.parseInt(rec.getField(6));
				// For example, rows with sequence 2 and then 1 grow the vector to 2, fill slot 1
				// and then slot 0. A missing sequence leaves a null slot, and a repeated one keeps
				// the last row read.
				if (seq > colonne.size())
					colonne.setSize(seq);
				colonne.setElementAt(rec.getField(5), seq - 1);
			}
			scan.HFS_next();
		}
		scan.HFS_close();
		rel.HF_close();
		return colonne;
	}

	/**
	 * The row of column colName in fkName; an empty Record when there is none.
	 */
	public static Record getInfo(String colName, String fkName) throws DeadlockException {
		// This placeholder is returned when no row matches.
		Record record = new Record(" ");
		boolean trovato = false;
		GenericHeapFile rel = open();
		ScanHeapFile scan = new ScanHeapFile(rel);
		// The scan stops at the first matching row.
		while ((!trovato) && (!scan.HFS_isDone())) {
			Rid rid = scan.HFS_getCurrent();
			Record rec = rel.HF_getRecord(rid);
			if (rec.getField(5).equals(colName) && rec.getField(2).equals(fkName)) {
				trovato = true;
				record = rec;
			}
			scan.HFS_next();
		}
		scan.HFS_close();
		rel.HF_close();
		return record;
	}

	/**
	 * Deletes the rows for which field campo equals valore (and, when colName is not null, field 5
	 * equals colName). Rids are gathered first and deleted after the scan is closed.
	 */
	private static void remove(int campo, String valore, String colName, boolean soloUno) throws DeadlockException {
		Vector rids = new Vector();
		GenericHeapFile rel = open();
		ScanHeapFile scan = new ScanHeapFile(rel);
		// When soloUno is set, the scan stops once one row has matched.
		while (!scan.HFS_isDone() && !(soloUno && rids.size() > 0)) {
			Rid rid = scan.HFS_getCurrent();
			Record rec = rel.HF_getRecord(rid);
			if (rec.getField(campo).equals(valore) && (colName == null || rec.getField(5).equals(colName)))
				rids.addElement(rid);
			scan.HFS_next();
		}
		scan.HFS_close();
		// Deletion waits until the scan is closed, so the scan never walks over removed rows.
		for (int i = 0; i < rids.size(); i++)
			rel.HF_deleteRecord((Rid) rids.elementAt(i));
		rel.HF_close();
	}

	/**
	 * Deletes the row of column colName in fkName.
	 */
	public static void removeInfo(String colName, String fkName) throws DeadlockException {
		// Field 2 is the foreign key name; only the row whose field 5 equals colName is deleted.
		remove(2, fkName, colName, true);
	}

	/**
	 * Deletes all the rows of the foreign key fkName.
	 */
	public static void removeAttrOf(String fkName) throws DeadlockException {
		remove(2, fkName, null, false);
	}

	/**
	 * Deletes the rows of every foreign key declared by tabName.
	 */
	public static void removeAllInfo(String tabName) throws DeadlockException {
		// Field 1 is the declaring table.
		remove(1, tabName, null, false);
	}
}
