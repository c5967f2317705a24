package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.AndExp;
import phrase.BoolConst;
import phrase.Expression;

import meldaLio.Misc;

import windows.MyPrintWriter;

/**
 * Nested loop a tuple: per ogni record dell'operando esterno l'operando interno viene
 * reinizializzato (reset) con la condizione di join e restituisce i record che la soddisfano.
 * Il record di join e' il record esterno seguito da quello interno.
 */
public class PhyOp_NestedLoop extends PhysicalOperator {

	protected PhysicalOperator externalOperand;
	protected PhysicalOperator internalOperand;

	protected Expression joinCond;
	protected Expression joinCondSenzaASAtt = null;

	// record esterno corrente: vuoto prima del primo record e a fine operando esterno
	protected Record externalRecord = new Record("");

	public PhyOp_NestedLoop(PhysicalOperator opEsterno, PhysicalOperator opInterno,
			Expression joinCond, MyPrintWriter output) {
		this(opEsterno, opInterno, joinCond, null, output);
	}

	public PhyOp_NestedLoop(PhysicalOperator opEsterno, PhysicalOperator opInterno,
			Expression joinCond, Expression joinCondSenzaASAtt, MyPrintWriter output) {
		externalOperand = opEsterno;
		internalOperand = opInterno;
		this.joinCond = joinCond;
		this.joinCondSenzaASAtt = joinCondSenzaASAtt;
		this.output = output;
		// Every schema vector lists the external operand first, matching the field order of the
		// join record.
		attributes = Misc.vectorUnion(externalOperand.getAttributes(), internalOperand.getAttributes());
		attrTab = Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesTab());
		// come in PhyOp_SortMerge: ogni lato da' i nomi con correlation name se li ha,
		// altrimenti quelli prefissati con la tabella
		if (externalOperand.getAttributesCor().size() > 0) {
			if (internalOperand.getAttributesCor().size() > 0)
				attrCor = Misc.vectorUnion(externalOperand.getAttributesCor(), internalOperand.getAttributesCor());
			else
				attrCor = Misc.vectorUnion(externalOperand.getAttributesCor(), internalOperand.getAttributesTab());
		} else {
			if (internalOperand.getAttributesCor().size() > 0)
				attrCor = Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesCor());
			else
				attrCor = Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesTab());
		}
		type = Misc.vectorUnion(externalOperand.getType(), internalOperand.getType());
	}

	public boolean isDone() {
		return nextRecord.isNull();
	}

	/**
	 * Entrambi gli operandi vengono aperti con true; la condizione di join e condOpen sono
	 * passate all'operando interno a ogni reset.
	 */
	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		this.condOpen = condOpen;
		nextRecord = new Record("");
		currentRecord = new Record("");
		externalRecord = new Record("");
		// The internal operand is opened with true; its real condition arrives through reset for
		// each outer record.
		externalOperand.open(new BoolConst(true), venv);
		internalOperand.open(new BoolConst(true), venv);
		nextRecord = nextJoinRecord(venv);
	}

	/**
	 * Prossimo record di join: il record interno successivo per il record esterno corrente,
	 * altrimenti si passa al record esterno seguente. Un record esterno con un valore nullo in
	 * un attributo di join viene saltato. Record vuoto a fine join.
	 */
	protected Record nextJoinRecord(TyEnvVal venv) throws Exception {
		while (true) {
			if (!externalRecord.isNull() && !internalOperand.isDone()) {
				// next dell'esterno (o del join) puo' aver lasciato nel venv un altro record esterno:
				// l'interno valuta la condizione del prossimo record su quello corrente
				externalOperand.insertInEnv(venv, externalRecord);
				Record internalRecord = internalOperand.next(venv);
				// The external fields come first, followed by the internal ones.
				return new Record(externalRecord.toString() + internalRecord.toString());
			}
			if (externalOperand.isDone()) {
				externalRecord = new Record("");
				return new Record("");
			}
			externalRecord = externalOperand.next(venv);
			// With a constant join condition there are no join attributes to check for nulls, so
			// every outer record is kept.
			if (!(joinCond instanceof BoolConst) && haNullDiJoin(externalRecord)) {
				externalRecord = new Record("");
				continue;
			}
			// il record esterno e' nel venv: l'interno valuta la condizione su di esso
			internalOperand.reset(new AndExp(joinCond, condOpen), venv);
		}
	}

	private boolean haNullDiJoin(Record rec) {
		// The positions are those of the join attributes in the external schema. A record with
		// NULL_FLD in any of them is dropped without resetting the internal operand.
		Vector posizioni = findPosition(joinCond, externalOperand);
		for (int i = 0; i < posizioni.size(); i++) {
			int pos = ((Integer) posizioni.elementAt(i)).intValue();
			if (rec.getField(pos).equals(K.NULL_FLD))
				return true;
		}
		return false;
	}

	public Record next(TyEnvVal venv) throws Exception {
		currentRecord = nextRecord;
		nextRecord = nextJoinRecord(venv);
		// The record goes into venv after the lookahead, so venv holds the returned record.
		insertInEnv(venv, currentRecord);
		countResult++;
		return currentRecord;
	}

	/**
	 * Ricomincia il join dal primo record esterno.
	 */
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		externalRecord = new Record("");
		this.condOpen = condOpen;
		// Only the external operand is reset here; the internal one is reset when nextJoinRecord
		// fetches the first outer record.
		externalOperand.reset(new BoolConst(true), venv);
		nextRecord = nextJoinRecord(venv);
	}

	public void close() throws DeadlockException {
		externalOperand.close();
		internalOperand.close();
	}

	public Vector getProjAttributes() {
		// Correlation names are used whenever either side has them.
		if (attrCor.size() == 0)
			return attrTab;
		else
			return attrCor;
	}
}
