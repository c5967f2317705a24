package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;

import meldaLio.StringPair;

import windows.MyPrintWriter;

/**
 * Operatore fisico per INSERT ... SELECT: all'apertura tutti i record della select vengono letti
 * (cosi' la select non vede i record che inserisce, anche se legge la stessa tabella), poi ogni
 * next ne inserisce uno con gli stessi controlli di PhyOp_Insert. next restituisce un record vuoto.
 * Schema, fine e stampa sono quelli di PhyOp_Insert.
 */
public class PhyOp_InsertSelect extends PhyOp_Insert {

	PhysicalOperator select;
	Vector daInserire = new Vector();
	int posizione = 0;

	public PhyOp_InsertSelect(StringPair tableName, PhysicalOperator select, MyPrintWriter output)
			throws DeadlockException {
		// The record is null here. Records come from daInserire, and open is overridden so
		// nextRecord is never set to it.
		super(tableName, null, output);
		this.select = select;
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		this.condOpen = condOpen;
		daInserire = new Vector();
		select.open(condOpen, venv);
		// The select is read to the end and closed before any insert, so it cannot see the rows
		// this statement inserts.
		while (!select.isDone())
			daInserire.addElement(select.next(venv));
		select.close();
		posizione = 0;
		nextRecord = new Record("");
		// An empty select leaves nextRecord empty, so nothing is inserted.
		if (posizione < daInserire.size())
			nextRecord = (Record) daInserire.elementAt(posizione);
	}

	public Record next(TyEnvVal venv) throws Exception {
		Record rec = nextRecord;
		// The lookahead moves forward before the insert.
		posizione++;
		nextRecord = new Record("");
		if (posizione < daInserire.size())
			nextRecord = (Record) daInserire.elementAt(posizione);
		inserisci(tabName, rec);
		countResult++;
		return new Record("");
	}
}
