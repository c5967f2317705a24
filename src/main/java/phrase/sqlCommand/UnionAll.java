package phrase.sqlCommand;

import algoritmi.Algorithm;
import algoritmi.UnionAllAlgo;

import windows.MyPrintWriter;

/**
 * left UNION ALL right: the records of both queries, duplicates included.
 */
public class UnionAll extends SetOperator {

	public UnionAll(Select left, Select right, MyPrintWriter output) {
		super(left, right, output);
	}

	protected String operatore() {
		return "UNION ALL";
	}

	protected boolean senzaDuplicati() {
		// false: eliminaDuplicati leaves both operands as written, so every duplicate reaches
		// UnionAllAlgo.
		return false;
	}

	protected Algorithm creaPiano(Algorithm sinistro, Algorithm destro) {
		return new UnionAllAlgo(sinistro, destro, "");
	}
}
