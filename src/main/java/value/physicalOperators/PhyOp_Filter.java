/*
 * Passes through only the operand records for which testCondition accepts condFilter. Like the
 * other operators, it keeps one accepted record ahead in nextRecord, and rid follows the operand's
 * position as records are read. next hands out that lookahead and finds the following match.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;

import windows.MyPrintWriter;

/**
 * Operatore fisico su Filter, termina inserendo nella produttoria le ennuple create.
 */

public class PhyOp_Filter extends PhysicalOperator
{
	private PhysicalOperator operand;
	private Expression condFilter;
	
	public PhyOp_Filter(PhysicalOperator operand, Expression condition, MyPrintWriter output)
	{
		this.operand=operand;
		condFilter=condition;
		this.output = output;
		attributes = operand.getAttributes();
		attrTab = operand.getAttributesTab();
		attrCor = operand.getAttributesCor();
		type = operand.getType();
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception
	{
	// gestione dei valori nell'AST del qe che viene esaminato, venv
		Record theRecord = new Record("");
		nextRecord=new Record("");
		currentRecord=new Record("");
		this.condOpen = condOpen;
		operand.open(condOpen, venv);
		// When the condition is the literal false, no record is fetched and nextRecord stays
		// empty, so the filter ends right after open without scanning.
		if(!((condFilter instanceof BoolConst)&&(((BoolConst)condFilter).toString().equals("false"))))
		{	rid = operand.getRid();
			nextRecord=getNextRecord(venv);
		}
	}

	/**
	 * Reads the operand until a record passes the test, capturing rid before each next so that it
	 * matches the record read. If no record passes, it returns an empty record to mark the end.
	 */
	private Record getNextRecord(TyEnvVal venv) throws Exception
	{
		boolean trovato = false;
		Record theRecord=new Record("");
		while(!operand.isDone()) {
			rid = operand.getRid();
			theRecord=operand.next(venv);
			if(testCondition(theRecord,condFilter,venv)) {
				trovato=true;
				break;
			}
		}
		if(trovato) return(theRecord);
		else return(new Record(""));
	}

	public Record next(TyEnvVal venv) throws Exception
	{
		currentRecord=nextRecord;
		nextRecord=getNextRecord(venv);
		
		// Binds the returned record's values in venv, so expressions evaluated later can see them.
		insertInEnv(venv,currentRecord);
		countResult++;
		return(currentRecord);
	}
	
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception
	{
		nextRecord=new Record("");
		currentRecord=new Record("");
		this.condOpen = condOpen;
		operand.reset(condOpen, venv);
		nextRecord=new Record("");
		// Unlike open, reset does not check for a constant false condition; getNextRecord still
		// returns an empty record when nothing matches.
		if(!operand.isDone()) nextRecord=getNextRecord(venv);
	}

	public void close() throws DeadlockException{operand.close();}
	
	/**
	 * Delegates to the operand, so an index condition from the scan below stays visible through
	 * the filter.
	 */
	public Expression getCondIndexFilterNL() {
		return operand.getCondIndexFilterNL();
	}

	@Override
	public Vector getProjAttributes() {
		// Returns attrCor when it is non-empty and falls back to attributes otherwise.
		if(attrCor.size()==0) return(attributes);
		else return(attrCor);
	}

}
