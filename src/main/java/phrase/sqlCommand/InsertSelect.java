package phrase.sqlCommand;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import algoritmi.InsertSelectAlgo;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;

import meldaLio.Errors;

import type.NullType;
import type.RelType;
import type.Type;

import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * INSERT INTO t [(columns)] query. The i-th result column goes into the i-th target column; the
 * result records are put in table order (NULL for the columns not listed) before PhyOp_InsertSelect
 * inserts them.
 */
public class InsertSelect extends Insert {

	private Select select;

	public InsertSelect(String tabName, Vector seqAttr, Select select, MyPrintWriter output) throws Exception {
		// There are no VALUES, so seqVal is empty. The check below replaces Insert's value-count
		// check.
		super(tabName, seqAttr, new Vector(), output);
		this.select = select;
	}

	/**
	 * The query must give as many columns as there are target columns, each of a type equivalent
	 * to its target's.
	 */
	public Type check(TyEnvType tenv) throws Exception {
		checkTable();
		// Unlike CreateView, the query is checked in the caller's environment.
		RelType tipoSel = (RelType) select.check(tenv);
		if (tipoSel.tipoattr.size() != seqAttr.size())
			Errors.semanticError("The number of attributes of the query (" + tipoSel.tipoattr.size() + ")",
					" is not the number of attributes (" + seqAttr.size() + ")");
		for (int h = 0; h < seqAttr.size(); h++) {
			Type t = (Type) tipoSel.tipoattr.elementAt(h);
			// A query column may hold NULLs whatever its type, so only the type is compared here.
			if (!(t instanceof NullType))
				checkValue((String) seqAttr.elementAt(h), t);
		}
		checkNotListed();
		return new NullType();
	}

	public Value eval(TyEnvVal venv) throws Exception {
		long timeStart = System.currentTimeMillis();
		PhysicalOperator iter = (PhysicalOperator) select.eval(venv);
		// posizione nella tabella -> posizione nel risultato della query (-1: NULL)
		int[] posizioni = new int[attr.size()];
		// posizioni maps each table column to its query column. For example, with table (a, b, c)
		// and list (c, a) it is {1, -1, 0}. Only a list equal to the table order, like {0, 1, 2},
		// skips the reordering.
		boolean ordineTabella = seqAttr.size() == attr.size();
		for (int i = 0; i < attr.size(); i++) {
			posizioni[i] = seqAttr.indexOf(attr.elementAt(i));
			if (posizioni[i] != i)
				ordineTabella = false;
		}
		if (!ordineTabella)
			iter = new Riordina(iter, posizioni);
		return esegui(new InsertSelectAlgo(tableName, iter), timeStart);
	}

	/**
	 * Passes the query's records on, with the fields moved to the table's column order.
	 */
	private static class Riordina extends PhysicalOperator {
		private PhysicalOperator operand;
		private int[] posizioni;

		Riordina(PhysicalOperator operand, int[] posizioni) {
			this.operand = operand;
			this.posizioni = posizioni;
		}

		public void open(Expression condOpen, TyEnvVal venv) throws Exception {
			operand.open(condOpen, venv);
		}

		public boolean isDone() throws DeadlockException {
			return operand.isDone();
		}

		public Record next(TyEnvVal venv) throws Exception {
			Record rec = operand.next(venv);
			// A null record marks the end of the query's records and is passed on unchanged.
			if (rec.isNull())
				return rec;
			String[] campi = new String[posizioni.length];
			for (int i = 0; i < posizioni.length; i++)
				campi[i] = posizioni[i] < 0 ? K.NULL_FLD : rec.getField(posizioni[i] + 1);
			return new Record(campi);
		}

		public void close() throws DeadlockException {
			operand.close();
		}
	}

	public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		output.append("\n");
		output.append(spazi + "INSERT   INTO " + tabName + colonne());
		output.append("\n");
		select.toPrint(dist, output);
	}

	public String toWindow(int dist) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		return "\n" + spazi + "INSERT   INTO " + tabName + colonne() + "\n" + select.toWindow(dist);
	}
}
