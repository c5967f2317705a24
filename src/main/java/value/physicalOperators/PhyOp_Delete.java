/*
 * Deletes the records of tabName that its operand returns under condition, after the user
 * confirms. open asks for confirmation and prefetches the first match with its rid. Each next call
 * checks referential integrity, deletes that record, and restarts the scan to find the following
 * match. No rows are produced, so countResult is the result, reported by printFooter.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;
import phrase.NullConst;

import meldaLio.Errors;
import meldaLio.UpdateUtility;

import type.Type;

import windows.MyPrintWriter;
import windows.UserDialog;

/**
 * DELETE 
 */
public class PhyOp_Delete extends PhysicalOperator
{
	private PhysicalOperator operand;
	String tabName;
	Vector seqAttrRel = new Vector();
	boolean esistonoIndici = false;
	Vector indiciSuTab = new Vector();
	boolean exception=false;
	GenericHeapFile hf;
	Expression condition;
	boolean confirm=false;
		
	public PhyOp_Delete (PhysicalOperator operand, String tabName, Expression condition, MyPrintWriter output)
	{ 
		this.operand=operand;
		this.tabName=tabName;
		this.condition=condition;
		// A NullConst condition is replaced by the constant true, so the scan matches every
		// record.
		if(condition instanceof NullConst)
			this.condition = new BoolConst(true);
		this.output=output;
		attributes=operand.getAttributes();
		attrTab=operand.getAttributesTab();
		attrCor=operand.getAttributesCor();
		type=operand.getType();  
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception
	{
		confirm = UserDialog.confirm("Do you want to delete the records?");
		// Nothing is opened when the user declines; close tests the same flag, so it only closes
		// an operand that open actually opened.
		if (confirm) {
			nextRecord=new Record("");
			operand.open(condition, venv);
			if(!operand.isDone()) {
				// The rid is read before next, so it identifies the record that next returns,
				// which testDelete and doDelete need.
				rid = operand.getRid();
				nextRecord=operand.next(venv);
			}
		}
	}

	
	
	public Record next(TyEnvVal venv) throws Exception
	{
		// When the integrity test fails, the record is not deleted, and Errors.semanticError
		// receives its printable form.
		if(UpdateUtility.testDelete(tabName,nextRecord,tabName,rid)){
			UpdateUtility.doDelete(tabName,rid,nextRecord);
			countResult++;
		}
		else Errors.semanticError("DELETE Failure: The record breaks the referential integrity",nextRecord.toPrint());
		// After each deletion the operand is closed and reopened with the same condition, so the
		// scan restarts instead of continuing over a file it has just changed; the first match
		// found becomes the next record to handle.
		operand.close();
		nextRecord = new Record("");
		operand.open(condition, venv);
		if(!operand.isDone()){
			rid = operand.getRid();
			nextRecord=operand.next(venv);
		}		
		// Deleted rows are not returned. Callers get an empty record, and only countResult
		// reflects the work done.
		return new Record("");
	}

	public boolean isDone()
	{
		return nextRecord.isNull();
	}

	public void close()throws DeadlockException
	{
		if(confirm) 
			operand.close();   
	}
	

	public int[] printHeader(Type tipo,MyPrintWriter output)
	{
		output.append(lineSeparator);
		int[] dimFrames = null;
		return(dimFrames);
	}


	public void printVal (int[] dimFrames, Record rec, MyPrintWriter output) {}

	public int printFooter (int[] dimFrames, MyPrintWriter output)
	{ return countResult; }
	
	/**
	 * open asks the user again and overwrites this flag.
	 */
	public void setConfirm() { confirm = true;}


}
