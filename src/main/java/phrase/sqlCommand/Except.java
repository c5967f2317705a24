package phrase.sqlCommand;

import algoritmi.Algorithm;
import algoritmi.ExceptAlgo;

import windows.MyPrintWriter;

/**
 * left EXCEPT right: the records of the left query not found in the right one.
 */
public class Except extends SetOperator {

	public Except(Select left, Select right, MyPrintWriter output) {
		super(left, right, output);
	}

	protected String operatore() {
		return "EXCEPT";
	}

	/**
	 * true: EXCEPT is treated as a set operation without duplicates.
	 */
	protected boolean senzaDuplicati() {
		return true;
	}

	protected Algorithm creaPiano(Algorithm sinistro, Algorithm destro) {
		return new ExceptAlgo(sinistro, destro, "");
	}
}
