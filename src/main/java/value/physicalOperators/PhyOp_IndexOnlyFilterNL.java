package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;

import meldaLio.StringPair;

import windows.MyPrintWriter;

/**
 * Index only filter dentro un index nested loop: come operando interno a ogni reset la
 * condizione ricevuta (attributo = valore del record esterno) diventa la condizione sulle
 * chiavi e l'intervallo viene ricalcolato; come operando esterno la sua condizione puo'
 * essere installata come condOpen (changecondOpen).
 */
public class PhyOp_IndexOnlyFilterNL extends PhyOp_IndexOnlyFilter {

	public PhyOp_IndexOnlyFilterNL(StringPair rel, String index, String mod, Expression cond, MyPrintWriter output)
			throws DeadlockException {
		super(rel, index, mod, cond, output);
	}

	public PhyOp_IndexOnlyFilterNL(Vector attrProject, StringPair rel, String index, String mod, Expression cond,
			MyPrintWriter output) throws DeadlockException {
		super(attrProject, rel, index, mod, cond, output);
	}

	@Override
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		// The inner condition from the join becomes the key condition, so the range narrows to the
		// keys that match the outer record. condOpen is not changed.
		condIdxFilter = condOpen;
		cercaIntervallo(venv);
		nextRecord = getNextRecord(venv);
	}

	@Override
	public Expression getCondFilter() {
		return condition;
	}

	@Override
	public void changecondOpen(Expression CondFilterExternalOpIndOnlyFilter) {
		condOpen = CondFilterExternalOpIndOnlyFilter;
	}

	@Override
	public Expression getCondIndexFilterNL() {
		return condIdxFilter;
	}
}
