package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import DrateRel.BTalberoPersistente.Index;

import GestoreIteratori.IteratoriIndiciB.ScanIndex;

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
 * Scansione di una relazione nell'ordine di un suo indice: i rid vengono letti dall'indice
 * su tutto il suo intervallo (mod "f" nell'ordine dell'indice, altrimenti all'indietro) e i
 * record dall'heap file. Lo schema e' quello della relazione, come in PhyOp_TableScan.
 */
public class PhyOp_IndexScan extends PhysicalOperator {

	private StringPair argTab;
	String tableName;
	String correlationIde;
	String index;
	String mod;

	GenericHeapFile hf = null;
	Index idx = null;
	// rid nell'ordine di scansione, letti dall'indice all'apertura
	Vector rids = new Vector();
	int posizione = 0;

	public PhyOp_IndexScan(StringPair nameTablCorrIde, String index, String mod, MyPrintWriter output)
			throws DeadlockException {
		argTab = nameTablCorrIde;
		this.index = index;
		this.mod = mod;
		tableName = argTab.first();
		correlationIde = argTab.second();
		attributes = GC_SYSCOLS.getAttrRel(tableName);
		type = GC_SYSCOLS.getTypeRel(tableName);
		this.output = output;
		attrTab = Misc.prefissa(attributes, tableName);
		if (correlationIde != null)
			attrCor = Misc.prefissa(attributes, correlationIde);
	}

	public boolean isDone() {
		return nextRecord.isNull();
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		this.condOpen = condOpen;
		nextRecord = new Record("");
		currentRecord = new Record("");
		hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tableName, KSQL.transId);
		idx = new Index(BDConnect.dbPath(), BDConnect.dbName(), index, KSQL.transId);
		// All rids are read when the operator opens, and the index scan is closed before any
		// record is read. The list grows with the size of the index.
		rids = new Vector();
		if (!idx.I_isEmpty()) {
			// The scan covers the whole index, from I_getMin to I_getMax.
			ScanIndex scanIdx = new ScanIndex(idx, idx.I_getMin(), idx.I_getMax());
			while (!scanIdx.IS_isDone()) {
				// all'indietro ogni rid va in testa
				if (mod.equals("f"))
					rids.addElement(scanIdx.IS_getCurrent().getRid());
				else
					rids.insertElementAt(scanIdx.IS_getCurrent().getRid(), 0);
				// For a non-"f" mode, rids r1, r2, r3 in index order end up as r3, r2, r1.
				scanIdx.IS_next();
			}
			scanIdx.IS_close();
		}
		posizione = 0;
		nextRecord = getNextRecord(venv);
	}

	/**
	 * Il primo record dei rid rimasti che soddisfa condOpen; rid resta quello del record trovato.
	 */
	private Record getNextRecord(TyEnvVal venv) throws Exception {
		while (posizione < rids.size()) {
			Rid r = (Rid) rids.elementAt(posizione);
			// The position moves forward before the test, so a rejected rid is never read again.
			posizione++;
			Record theRecord = hf.HF_getRecord(r);
			if (testCondition(theRecord, condOpen, venv)) {
				rid = r;
				return theRecord;
			}
		}
		return new Record("");
	}

	public Record next(TyEnvVal venv) throws Exception {
		currentRecord = nextRecord;
		nextRecord = getNextRecord(venv);
		// The record goes into venv after the lookahead, so venv ends up holding the returned
		// record, not the one read ahead.
		insertInEnv(venv, currentRecord);
		countResult++;
		return currentRecord;
	}

	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;
		// Reset replays the rid list read at open; the index is not read again.
		posizione = 0;
		nextRecord = getNextRecord(venv);
	}

	public void close() throws DeadlockException {
		idx.I_close();
		idx = null;
		hf.HF_close();
		hf = null;
	}
}
