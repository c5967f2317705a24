/*
 * Scans the heap file record by record from the current rid, keeping one record of lookahead: next
 * returns the buffered record, fetches the following one and puts the returned record into the
 * environment. A record failing condOpen or condIdxFilter comes back as an empty record.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import phrase.Expression;

import meldaLio.StringPair;

import windows.MyPrintWriter;

public class PhyOp_IndexFilterScan extends PhyOp_IndexFilter {
	public PhyOp_IndexFilterScan(StringPair tableName, String indice, String mod, Expression condition, MyPrintWriter output) throws DeadlockException {
		super(tableName, indice, mod, condition, output);
	}
	protected Record getNextRecordClustered(TyEnvVal venv) throws Exception {
		Record nextRecord = new Record("");
		rid = hf.HF_getNextRid(rid);
		// A null rid means no further record, so the empty record is returned.
		if (rid == null)
			return nextRecord;

		nextRecord = hf.HF_getRecord(rid);
		if (!testCondition(nextRecord, condOpen, venv))
			nextRecord = new Record("");
		else
			if (!testCondition(nextRecord, condIdxFilter, venv))
				nextRecord = new Record("");

		return nextRecord;
	}
	@Override
	public Record next(TyEnvVal venv) throws Exception {
		boolean trovato = false;
		currentRecord = nextRecord;
	 	nextRecord = new Record("");
	 	// The lookahead is filled before currentRecord is returned, ready for the following call.
	 	nextRecord = getNextRecordClustered(venv);
	 	insertInEnv(venv, currentRecord);
	 	countResult++;
	 	return currentRecord;
	}
	
}
