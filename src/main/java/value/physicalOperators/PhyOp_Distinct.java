/*
 * Removes repeated records from its operand by comparing each record only with the one before it,
 * so duplicates are dropped only when they are adjacent, as in sorted input. It keeps one record
 * of lookahead in nextRecord, and isDone becomes true once that lookahead is an empty record.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import phrase.Expression;

import windows.MyPrintWriter;

/**
 * Operatore fisico su DISTINCT 
 */

public class PhyOp_Distinct extends PhysicalOperator
{
	private PhysicalOperator operand;
			
	// Costruttore
	
	public PhyOp_Distinct (PhysicalOperator operand,MyPrintWriter output) 
	{  
		this.operand=operand;
		attributes=operand.getAttributes();
		attrTab=operand.getAttributesTab();
		attrCor=operand.getAttributesCor();
		type=operand.getType();  
	}

	public boolean isDone(){return nextRecord.isNull();}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception
	{
		nextRecord=new Record("");
		currentRecord=new Record("");
		this.condOpen = condOpen;
		operand.open(condOpen, venv);
		type=operand.getType();
		if(!operand.isDone()) nextRecord=operand.next(venv);
	}

	/**
	 * Returns the current lookahead and reads forward until a record differs; for input a,a,b it
	 * returns a and leaves b as the lookahead. If the input runs out while records are still
	 * equal, the lookahead becomes empty, ending the scan.
	 */
	public Record next(TyEnvVal venv) throws Exception
	{			
		boolean uguali=true;
		currentRecord=nextRecord;
		while(!operand.isDone() && uguali) {
			nextRecord=operand.next(venv);
			uguali=currentRecord.equalsTo(nextRecord);
		}
		if(operand.isDone() && uguali) nextRecord=new Record("");
		// Binds the returned record's values in venv before handing the record back.
		insertInEnv(venv,currentRecord);					
		countResult++;
		return(currentRecord);
	}

	public void reset(Expression condOpen, TyEnvVal venv) throws Exception
	{
		nextRecord=new Record("");
		currentRecord=new Record("");
		this.condOpen = condOpen;
		// Resets the operand and refills the lookahead in the same way open does.
		operand.reset(condOpen, venv);
		nextRecord=new Record("");
		if(!operand.isDone()) nextRecord=operand.next(venv);
	}                                                                                   

	public void close() throws DeadlockException{operand.close();} 



}
