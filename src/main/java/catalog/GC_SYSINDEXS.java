package catalog;

import DrateRel.BTalberoPersistente.Index;
import GestConc.DeadlockException;
import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;
import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import java.util.Vector;

import meldaLio.KSQL;

/**
 * Catalogue access for SYSINDEXES. By getField position a record holds 1 the index name, 2 the
 * table, 3 unique ("T"/"F"), 4 clustered ("T"/"F"), 5 the leaf pages, 6 the distinct keys (both
 * "0" until UPDATE STATISTICS), 7 the kind: "P" primary key, "U" index made by CREATE INDEX or
 * UNIQUE, "F" foreign key (the same kind written in field 7 of SYSKEYS).
 */
public class GC_SYSINDEXS {

	private static GenericHeapFile open() throws DeadlockException {
		// Each call opens a new handle within the current transaction, and every caller closes it.
		return GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSINDEXES", KSQL.transId);
	}

	/**
	 * Registers SYSINDEXES in SYSTABLES and its seven columns in SYSCOLS, in field order.
	 */
	public static void insertCatalogueInfo() throws DeadlockException {
		// Columns must be added in field order, from 1 to 7.
		GC_SYSTABLE.addInfo(new Record(KSQL.SYSINDEX_REC));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_IDXNAME));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_IDXTABNAME));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_UNIQUE));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_CLUSTERED));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_NLEAF));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_NKEY));
		GC_SYSCOLS.addInfo(new Record(KSQL.REC_IDXKIND));
	}

	/**
	 * Adds the row of a new index; leaf and key counts start at "0".
	 * @param type "P", "U" or "F" as above
	 */
	public static void insertInSYSINDEXS(String idxName, String tabName, boolean unique, boolean clustered, String type)
		throws DeadlockException {
		// Field order must match the class comment; both statistics start at "0".
		String[] campi = {idxName, tabName, unique ? "T" : "F", clustered ? "T" : "F", "0", "0", type};
		GenericHeapFile rel = open();
		rel.HF_insertRecord(new Record(campi));
		rel.HF_close();
	}

	/**
	 * The row of idxName, or null when there is none.
	 */
	private static Record getInfo(String idxName) throws DeadlockException {
		Record trovato = null;
		GenericHeapFile rel = open();
		ScanHeapFile scan = new ScanHeapFile(rel);
		// Only the first row with this name is returned; later duplicates are never read.
		while ((trovato == null) && (!scan.HFS_isDone())) {
			Rid rid = scan.HFS_getCurrent();
			Record rec = rel.HF_getRecord(rid);
			if (rec.getField(1).equals(idxName))
				trovato = rec;
			scan.HFS_next();
		}
		scan.HFS_close();
		rel.HF_close();
		return trovato;
	}

	/**
	 * Rows of the indexes on tabName, in catalogue order.
	 */
	private static Vector getInfoOf(String tabName) throws DeadlockException {
		Vector risultato = new Vector();
		GenericHeapFile rel = open();
		ScanHeapFile scan = new ScanHeapFile(rel);
		while (!scan.HFS_isDone()) {
			Rid rid = scan.HFS_getCurrent();
			Record rec = rel.HF_getRecord(rid);
			if (rec.getField(2).equals(tabName))
				risultato.addElement(rec);
			scan.HFS_next();
		}
		scan.HFS_close();
		rel.HF_close();
		return risultato;
	}

	public static boolean isIn(String idxName) throws DeadlockException {
		return getInfo(idxName) != null;
	}

	/**
	 * Names of all the indexes on tabName.
	 */
	public static Vector getAllIndexs(String tabName) throws DeadlockException {
		Vector righe = getInfoOf(tabName);
		Vector risultato = new Vector();
		for (int i = 0; i < righe.size(); i++)
			risultato.addElement(((Record) righe.elementAt(i)).getField(1));
		return risultato;
	}

	/**
	 * Names of the unique indexes on tabName, the primary key included.
	 */
	public static Vector getUniqueIndexs(String tabName) throws DeadlockException {
		Vector righe = getInfoOf(tabName);
		Vector risultato = new Vector();
		for (int i = 0; i < righe.size(); i++) {
			Record rec = (Record) righe.elementAt(i);
			// Only field 3 is checked, so a primary key is listed only when it was stored as
			// unique.
			if (rec.getField(3).equals("T"))
				risultato.addElement(rec.getField(1));
		}
		return risultato;
	}

	/**
	 * Name of the primary key index of tabName, "" when the table has none.
	 */
	public static String getPrimaryKey(String tabName) throws DeadlockException {
		Vector righe = getInfoOf(tabName);
		for (int i = 0; i < righe.size(); i++) {
			Record rec = (Record) righe.elementAt(i);
			// This returns the first "P" row in catalogue order.
			if (rec.getField(7).equals("P"))
				return rec.getField(1);
		}
		return "";
	}

	public static String getTabName(String idxName) throws DeadlockException {
		Record rec = getInfo(idxName);
		// A missing index gives "" here and 0 for the counts below.
		if (rec == null) return "";
		return rec.getField(2);
	}

	public static int getNLeaf(String idxName) throws DeadlockException {
		Record rec = getInfo(idxName);
		if (rec == null) return 0;
		// A non-numeric field makes parseInt throw NumberFormatException.
		return Integer.parseInt(rec.getField(5));
	}

	public static int getNKey(String idxName) throws DeadlockException {
		Record rec = getInfo(idxName);
		if (rec == null) return 0;
		return Integer.parseInt(rec.getField(6));
	}

	public static boolean isClustered(String idxName) throws DeadlockException {
		Record rec = getInfo(idxName);
		// A missing index counts as not clustered.
		return rec != null && rec.getField(4).equals("T");
	}

	public static boolean isForeingKey(String idxName) throws DeadlockException {
		Record rec = getInfo(idxName);
		return rec != null && rec.getField(7).equals("F");
	}

	/**
	 * True when some foreign key (SYSREFERENCES field 4) refers to the index idxName.
	 */
	public static boolean isPrimaryReferenced(String idxName) throws DeadlockException {
		boolean trovato = false;
		// SYSREFERENCES is opened directly, and field 4 is the referenced index.
		GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSREFERENCES", KSQL.transId);
		ScanHeapFile scan = new ScanHeapFile(rel);
		while ((!trovato) && (!scan.HFS_isDone())) {
			Rid rid = scan.HFS_getCurrent();
			Record rec = rel.HF_getRecord(rid);
			if (rec.getField(4).equals(idxName))
				trovato = true;
			scan.HFS_next();
		}
		scan.HFS_close();
		rel.HF_close();
		return trovato;
	}

	/**
	 * Type texts ("integer", "varchar(n)", ...) of the columns of idxName, in index order.
	 */
	public static Vector getTypeAttr(String idxName, String tabName) throws DeadlockException {
		// Column names come from SYSKEYS in key order, and each type is looked up in tabName.
		Vector colonne = GC_SYSKEYS.getColName(idxName);
		Vector risultato = new Vector();
		for (int i = 0; i < colonne.size(); i++)
			risultato.addElement(GC_SYSCOLS.getType((String) colonne.elementAt(i), tabName).toString());
		return risultato;
	}

	/**
	 * Deletes the row of idxName.
	 */
	public static void removeInfo(String idxName) throws DeadlockException {
		// rid holds the last row read, so without trovato a failed search would point at the last
		// scanned row.
		Rid rid = null;
		boolean trovato = false;
		GenericHeapFile rel = open();
		ScanHeapFile scan = new ScanHeapFile(rel);
		while ((!trovato) && (!scan.HFS_isDone())) {
			rid = scan.HFS_getCurrent();
			Record rec = rel.HF_getRecord(rid);
			if (rec.getField(1).equals(idxName))
				trovato = true;
			scan.HFS_next();
		}
		scan.HFS_close();
		// the row is deleted after the scan is closed, as in GC_SYSKEYS.removeInfo
		if (trovato)
			rel.HF_deleteRecord(rid);
		rel.HF_close();
	}

	/**
	 * Removes every index of tabName: its key rows in SYSKEYS, its file and its row here.
	 */
	public static void removeAllIndexOf(String tabName) throws DeadlockException {
		// The names are read once, so deleting rows inside the loop cannot change what is visited.
		Vector indici = getAllIndexs(tabName);
		for (int i = 0; i < indici.size(); i++) {
			String idxName = (String) indici.elementAt(i);
			// Order per index: key rows in SYSKEYS first, then the index file, then its own row
			// here.
			GC_SYSKEYS.removeAttrOf(idxName);
			Index.I_dropIndex(BDConnect.dbPath(), BDConnect.dbName(), idxName, KSQL.transId);
			removeInfo(idxName);
		}
	}
}
