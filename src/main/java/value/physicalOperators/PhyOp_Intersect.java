package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import phrase.Expression;

import windows.MyPrintWriter;

/**
 * (Intersect) ad-hoc: fusione di due operandi ordinati nello stesso modo; un record esce
 * quando le due teste sono uguali, altrimenti avanza il lato con la testa minore.
 */

public class PhyOp_Intersect extends PhysicalOperator
{
	PhysicalOperator operandE;
	PhysicalOperator operandI;
	Record nextRecordE;
	Record nextRecordI;
	Record currentRecordE;

	// Costruttore

	public PhyOp_Intersect (PhysicalOperator operandE, PhysicalOperator operandI, MyPrintWriter output)
	{
		this.operandE=operandE;
		this.operandI=operandI;
		this.output=output;
		attributes=operandE.getAttributes();
		attrTab=operandE.getAttributesTab();
		attrCor=operandE.getAttributesCor();
		type=operandE.getType();
	}

	public boolean isDone(){return nextRecord.isNull();}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception
	{
		nextRecordE=new Record("");
		nextRecordI=new Record("");
		this.condOpen = condOpen;
		operandE.open(condOpen, venv);
		operandI.open(condOpen, venv);
		if(!operandE.isDone()) nextRecordE=operandE.next(venv);
		if(!operandI.isDone()) nextRecordI=operandI.next(venv);
		nextRecord=nextOutputRecord(venv);
	}

	/**
	 * Record vuoto appena uno dei due operandi e' esaurito.
	 */
	private Record nextOutputRecord(TyEnvVal venv) throws Exception
	{
		while(!nextRecordE.isNull() && !nextRecordI.isNull()) {
			if(nextRecordE.equalsTo(nextRecordI)) {
				currentRecordE=nextRecordE;
				nextRecordE=new Record("");
				if(!operandE.isDone()) nextRecordE=operandE.next(venv);
				nextRecordI=new Record("");
				if(!operandI.isDone()) nextRecordI=operandI.next(venv);
				return(currentRecordE);
			}
			if(fstLessThanSnd(nextRecordE,nextRecordI)) {
				nextRecordE=new Record("");
				if(!operandE.isDone()) nextRecordE=operandE.next(venv);
			}
			else {
				nextRecordI=new Record("");
				if(!operandI.isDone()) nextRecordI=operandI.next(venv);
			}
		}
		return(new Record(""));
	}

	public Record next(TyEnvVal venv) throws Exception
	{
		currentRecord=nextRecord;
		nextRecord=nextOutputRecord(venv);
		insertInEnv(venv,currentRecord);
		countResult++;
		return(currentRecord);
	}

	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecordE=new Record("");
		nextRecordI=new Record("");
		currentRecordE=new Record("");
		this.condOpen = condOpen;
		operandE.reset(condOpen, venv);
		operandI.reset(condOpen, venv);
		if(!operandE.isDone()) nextRecordE=operandE.next(venv);
		if(!operandI.isDone()) nextRecordI=operandI.next(venv);
		nextRecord=nextOutputRecord(venv);
	}

	public void close() throws DeadlockException{
		operandE.close();
		operandI.close();
	}

}
