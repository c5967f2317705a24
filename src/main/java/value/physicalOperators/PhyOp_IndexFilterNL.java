package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;

import DrateRel.BTalberoPersistente.Index;

import catalog.BDConnect;

import environment.TyEnvVal;

import phrase.Expression;

import meldaLio.KSQL;
import meldaLio.StringPair;

import windows.MyPrintWriter;

/**
 * Index filter usato come operando interno di un index nested loop: a ogni reset la condizione
 * ricevuta (attributo = valore del record esterno) diventa la condizione dell'indice e
 * l'intervallo di scansione viene ricalcolato. Come PhyOp_IndexFilterScanNL, ma i record si
 * leggono solo attraverso l'indice.
 */
public class PhyOp_IndexFilterNL extends PhyOp_IndexFilter {

	/**
	 * The index condition given here is kept as condIdxFilter until the first reset replaces it.
	 */
	public PhyOp_IndexFilterNL(StringPair tableName, String indice, String mod, Expression condition,
			MyPrintWriter output) throws DeadlockException {
		super(tableName, indice, mod, condition, output);
	}

	/**
	 * L'intervallo e' quello calcolato dal costruttore; per la sola prima lettura la condizione
	 * dell'indice e' condOpen.
	 */
	@Override
	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tabName.first(), KSQL.transId);
		idx = new Index(BDConnect.dbPath(), BDConnect.dbName(), indice, KSQL.transId);
		leftKeyMin = idx.I_getMin();
		rightKeyMax = idx.I_getMax();
		this.condOpen = condOpen;
		// The constructor's condition is put back after the first read, so getCondIndexFilterNL
		// returns it until the first reset.
		Expression temp = condIdxFilter;
		condIdxFilter = condOpen;
		scanIdx = null;
		// On an empty index no scan is opened and nextRecord stays empty.
		if (!idx.I_isEmpty()) {
			apriScansione();
			nextRecord = getNextRecord(venv);
		}
		condIdxFilter = temp;
	}

	/**
	 * condOpen diventa la condizione dell'indice e l'intervallo viene ricavato da essa nel venv.
	 */
	@Override
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		condIdxFilter = condOpen;
		// The range is rebuilt from the index bounds read at open, so open must come before reset.
		impostaIntervallo(makeSearchRange(leftKeyMin, rightKeyMax, key, keyCor, keyTab, condIdxFilter, nameTab, venv));
		// The scan of the previous outer record is closed before a new one is opened.
		if (scanIdx != null)
			scanIdx.IS_close();
		scanIdx = null;
		// When conditionEmpty is set, no scan is opened and this outer record gets no inner
		// records.
		if (!conditionEmpty && !idx.I_isEmpty()) {
			apriScansione();
			nextRecord = getNextRecord(venv);
		}
	}

	@Override
	public Expression getCondIndexFilterNL() {
		return condIdxFilter;
	}
}
