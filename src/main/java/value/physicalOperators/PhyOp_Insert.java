package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import phrase.Expression;

import meldaLio.Errors;
import meldaLio.StringPair;
import meldaLio.UpdateUtility;

import type.Type;

import windows.MyPrintWriter;

/**
 * Operatore fisico per l'INSERT di un record: dopo open non e' done finche' next non ha fatto
 * l'inserimento, che avviene solo se il record rispetta chiave primaria, chiavi uniche e chiavi
 * esterne. next restituisce un record vuoto; l'esito e' in countResult.
 */
public class PhyOp_Insert extends PhysicalOperator {

	String tabName;
	Record rec;

	public PhyOp_Insert(StringPair tableName, Record rec, MyPrintWriter output) throws DeadlockException {
		this.tabName = tableName.first();
		this.rec = rec;
		this.output = output;
		attributes = GC_SYSCOLS.getAttrRel(tabName);
		type = GC_SYSCOLS.getTypeRel(tabName);
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		this.condOpen = condOpen;
		// A non-empty nextRecord makes the operator not done until next is called.
		nextRecord = rec;
	}

	public Record next(TyEnvVal venv) throws Exception {
		// nextRecord is cleared before the insert, so the operator is done after a single next
		// whatever the outcome.
		nextRecord = new Record("");
		inserisci(tabName, rec);
		countResult++;
		return new Record("");
	}

	/**
	 * Controlli nell'ordine chiave primaria, chiavi uniche, chiave esterna: il primo che fallisce
	 * segnala l'errore e il record non viene scritto.
	 */
	static void inserisci(String tabName, Record rec) throws Exception {
		// Integrity checks run in this order: primary key, unique keys, foreign key. The first one
		// that fails is reported and the record is not written.
		if (!UpdateUtility.testPkeyOnInsert(tabName, rec))
			Errors.semanticError("INSERT Failure: The new record breaks primary key integrity", rec.toPrint());
		else if (!UpdateUtility.testUkeyOnInsert(tabName, rec))
			Errors.semanticError("INSERT Failure: The new record breaks an unique key integrity", rec.toPrint());
		else if (!UpdateUtility.testFkeyOnInsert(tabName, rec))
			Errors.semanticError("INSERT Failure: The new record breaks the referential integrity", rec.toPrint());
		else
			UpdateUtility.doInsert(tabName, rec);
	}

	public boolean isDone() {
		return nextRecord.isNull();
	}

	/**
	 * No column header is printed. printVal receives the null dimFrames and prints nothing.
	 */
	public int[] printHeader(Type tipo, MyPrintWriter output) {
		output.append(lineSeparator);
		int[] dimFrames = null;
		return dimFrames;
	}

	public void printVal(int[] dimFrames, Record rec, MyPrintWriter output) {

	}

	public int printFooter(int[] dimFrames, MyPrintWriter output) {
		// countResult 0 also takes the plural form.
		output.append("\t" + countResult + (countResult > 1 ? " records have" : " record has ") + " been inserted");
		output.append(lineSeparator);
		return countResult;
	}
}
