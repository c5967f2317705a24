/*
 * Computes E minus I, the records of operandE with no equal record in operandI, by merging both
 * inputs. This relies on both inputs arriving ordered as fstLessThanSnd expects. Each side keeps
 * one record of lookahead, and nextRecord holds the next output, already computed, so isDone is
 * true once E has nothing left to emit.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import phrase.Expression;

import windows.MyPrintWriter;

/**
 * (Except) ad-hoc
 */

public class PhyOp_Except extends PhysicalOperator
{
	PhysicalOperator operandE;
	PhysicalOperator operandI;
	Record nextRecordE;
	Record nextRecordI;
	Record currentRecordE;
	Record currentRecordI;

	// Costruttore

	public PhyOp_Except (PhysicalOperator operandE, PhysicalOperator operandI,	MyPrintWriter output)
	{  
		this.operandE=operandE;
		this.operandI=operandI;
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
	 * Moves the two lookaheads forward until an E record has no match in I, then returns that
	 * record; an empty E lookahead is returned as the end marker.
	 */
	Record nextOutputRecord(TyEnvVal venv) throws Exception
	{
		if(nextRecordE.isNull()) return(nextRecordE);
		if(nextRecordI.isNull()) {
			currentRecordE=nextRecordE;
			nextRecordE=new Record("");
			if(!operandE.isDone()) nextRecordE=operandE.next(venv);
			return(currentRecordE);
		}
		if(!nextRecordE.equalsTo(nextRecordI)) {
			if(fstLessThanSnd(nextRecordE,nextRecordI)) {
				currentRecordE=nextRecordE;
				nextRecordE=new Record("");
				if(!operandE.isDone()) nextRecordE=operandE.next(venv);
				return(currentRecordE);
			}
			else {
				nextRecordI=new Record("");
				if(!operandI.isDone()) nextRecordI=operandI.next(venv);
				return(nextOutputRecord(venv));
			}
		}
		else {
			nextRecordE=new Record("");
			if(!operandE.isDone()) nextRecordE=operandE.next(venv);
			nextRecordI=new Record("");
			if(!operandI.isDone()) nextRecordI=operandI.next(venv);
			return(nextOutputRecord(venv));
		}
	}
	
	/**
	 * Returns the prepared output and at once prepares the one after it, so isDone already knows
	 * whether another record exists.
	 */
	public Record next(TyEnvVal venv) throws Exception
	{
		currentRecord=nextRecord;
		nextRecord=nextOutputRecord(venv);
		insertInEnv(venv,currentRecord);
		countResult++;
		return(currentRecord);
	}

	/**
	 * Clears all four records, resets both operands and refills both lookaheads, as open does.
	 */
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecordE=new Record("");
		currentRecordE=new Record("");
		nextRecordI=new Record("");
		currentRecordI=new Record("");
		this.condOpen = condOpen;
		operandE.reset(condOpen, venv);
		operandI.reset(condOpen, venv);
		if(!operandE.isDone()) nextRecordE=operandE.next(venv);
		if(!operandI.isDone()) nextRecordI=operandI.next(venv);
		nextRecord=nextOutputRecord(venv);
	}

	/**
	 * Both operands are closed because open opened both.
	 */
	public void close() throws DeadlockException{
		operandE.close();   
		operandI.close();
	}

}
