/*
 * Keeps duplicates out: senzaDuplicati returning true makes SetOperator wrap each operand in
 * SelectDistinct, and UnionAlgo merges the two plans.
 */
package phrase.sqlCommand;

import algoritmi.Algorithm;
import algoritmi.UnionAlgo;

import windows.MyPrintWriter;

/**
 * left UNION right: the records of both queries, each once.
 */
public class Union extends SetOperator {

	public Union(Select left, Select right, MyPrintWriter output) {
		super(left, right, output);
	}

	protected String operatore() {
		return "UNION";
	}

	protected boolean senzaDuplicati() {
		return true;
	}

	protected Algorithm creaPiano(Algorithm sinistro, Algorithm destro) {
		return new UnionAlgo(sinistro, destro, "");
	}
}
