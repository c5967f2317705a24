package value.physicalOperators;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import windows.MyPrintWriter;

/**
 * (Intersect) ad-hoc: fusione di due operandi ordinati nello stesso modo; un record esce
 * quando le due teste sono uguali, altrimenti avanza il lato con la testa minore.
 * Apertura, scorrimento e chiusura sono quelli di PhyOp_Except; cambia solo la fusione.
 */

public class PhyOp_Intersect extends PhyOp_Except
{

	// Costruttore

	public PhyOp_Intersect (PhysicalOperator operandE, PhysicalOperator operandI, MyPrintWriter output)
	{
		super(operandE, operandI, output);
		this.output=output;
	}

	/**
	 * Record vuoto appena uno dei due operandi e' esaurito.
	 */
	Record nextOutputRecord(TyEnvVal venv) throws Exception
	{
		while(!nextRecordE.isNull() && !nextRecordI.isNull()) {
			// On equal heads both sides move forward, so each matching pair gives one record. For
			// example, E = a,a and I = a gives a once.
			if(nextRecordE.equalsTo(nextRecordI)) {
				currentRecordE=nextRecordE;
				nextRecordE=new Record("");
				if(!operandE.isDone()) nextRecordE=operandE.next(venv);
				nextRecordI=new Record("");
				if(!operandI.isDone()) nextRecordI=operandI.next(venv);
				return(currentRecordE);
			}
			// This requires both operands to be sorted in the order fstLessThanSnd tests;
			// otherwise matches are skipped.
			if(fstLessThanSnd(nextRecordE,nextRecordI)) {
				nextRecordE=new Record("");
				if(!operandE.isDone()) nextRecordE=operandE.next(venv);
			}
			else {
				nextRecordI=new Record("");
				if(!operandI.isDone()) nextRecordI=operandI.next(venv);
			}
		}
		// The output ends as soon as either side runs out.
		return(new Record(""));
	}

}
