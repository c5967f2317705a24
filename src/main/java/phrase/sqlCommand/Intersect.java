/*
 * Set operator whose plan is an IntersectAlgo over the plans of both sides; senzaDuplicati
 * returning true makes its result free of duplicate records.
 */
package phrase.sqlCommand;

import algoritmi.Algorithm;
import algoritmi.IntersectAlgo;

import windows.MyPrintWriter;

/**
 * left INTERSECT right: the records found in both queries.
 */
public class Intersect extends SetOperator {

	public Intersect(Select left, Select right, MyPrintWriter output) {
		super(left, right, output);
	}

	protected String operatore() {
		return "INTERSECT";
	}

	protected boolean senzaDuplicati() {
		return true;
	}

	protected Algorithm creaPiano(Algorithm sinistro, Algorithm destro) {
		return new IntersectAlgo(sinistro, destro, "");
	}
}
