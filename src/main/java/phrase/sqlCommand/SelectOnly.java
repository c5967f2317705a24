/*
 * Builds a one-row result from a list of expressions without reading any table. check types each
 * expression into one column of a RelType, and eval evaluates them in venv into the string fields
 * of a single Record. That record is handed to the private UnRecord iterator. The condition and
 * index hooks all return NullConst, so no filter or index is ever applied.
 */
package phrase.sqlCommand;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;

import meldaLio.Errors;

import type.RelType;
import type.Type;

import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * SELECT e1, e2, ... without FROM: one record with the values of the expressions, which can only
 * use constants. No optimization is needed, so eval returns the one-record iterator directly.
 */
public class SelectOnly extends Select {

	public SelectOnly(Vector seqExp, MyPrintWriter output) {
		prjAttrs = seqExp;
		this.output = output;
	}

	/**
	 * The result has one column per expression, named by the expression (or its alias).
	 */
	public Type check(TyEnvType tenv) throws Exception {
		Vector attr = new Vector();
		Vector tipi = new Vector();
		for (int i = 0; i < prjAttrs.size(); i++) {
			// Each projected item is cast to IdeExp, so anything else in seqExp fails here with a
			// ClassCastException.
			IdeExp e = (IdeExp) prjAttrs.elementAt(i);
			// Names are compared as collected, so SELECT 1 AS a, 2 AS a is reported on the second
			// item.
			if (attr.contains(e.name))
				Errors.semanticError("There are attributes", " with same name in the select clause");
			attr.addElement(e.name);
			if (e.isAggregFunction())
				Errors.semanticError("the expression " + e + " needs a FROM clause");
			tipi.addElement(e.check(tenv));
		}
		return new RelType(attr, tipi);
	}

	public Value eval(TyEnvVal venv) throws Exception {
		String[] campi = new String[prjAttrs.size()];
		for (int i = 0; i < prjAttrs.size(); i++)
			campi[i] = ((Expression) prjAttrs.elementAt(i)).eval(venv).toString();
		return new UnRecord(new Record(campi), output);
	}

	/**
	 * Iterator over the single record.
	 */
	private static class UnRecord extends PhysicalOperator {
		private Record record;

		UnRecord(Record record, MyPrintWriter output) {
			this.record = record;
			this.output = output;
		}

		/**
		 * Calling open again re-arms the same record, so a reopened iterator yields it once more.
		 */
		public void open(Expression condOpen, TyEnvVal venv) {
			nextRecord = record;
			countResult = 0;
		}

		public Record next(TyEnvVal venv) {
			currentRecord = nextRecord;
			// Replacing nextRecord with an empty Record makes isDone true after the first next:
			// open sets nextRecord to record, and next returns it and leaves an empty record that
			// isNull reports.
			nextRecord = new Record("");
			countResult++;
			return currentRecord;
		}

		public boolean isDone() throws DeadlockException {
			return nextRecord.isNull();
		}
	}

	public Expression giveConditionSelect() {
		return new NullConst();
	}

	public Expression giveConditionHaving() {
		return new NullConst();
	}

	public void normalizeCondition() {
	}

	public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) {
		return new NullConst();
	}

	public String toString() {
		return "SELECT " + toStringWithoutSelect();
	}

	public String toStringWithoutSelect() {
		StringBuffer SB = new StringBuffer();
		// Items are joined with ", " and no separator before the first, e.g. two items print as
		// "x, y".
		for (int i = 0; i < prjAttrs.size(); i++) {
			if (i > 0) SB.append(", ");
			SB.append(prjAttrs.elementAt(i).toString());
		}
		return SB.toString();
	}

	public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		// Indents by dist spaces before the keyword; unlike toPrintWithoutSelect, which ignores
		// dist.
		output.append(SB.toString() + "SELECT   " + toStringWithoutSelect());
	}

	public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
		output.append(toStringWithoutSelect());
	}

	public String toWindow(int dist) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		return SB.toString() + "SELECT   " + toStringWithoutSelect();
	}

	public String toWindowWithoutSelect(int dist) {
		return toStringWithoutSelect();
	}
}
