package phrase.sqlCommand;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import algoritmi.Algorithm;
import algoritmi.InsertAlgo;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;

import meldaLio.Errors;
import meldaLio.Misc;
import meldaLio.StringPair;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * INSERT INTO t [(columns)] VALUES (expressions). check matches the values with the columns
 * (all of them, in table order, when no list is given); eval builds the record in table order,
 * NULL for the columns not listed, and returns the PhyOp_Insert that inserts it when driven. The
 * key constraints are enforced there.
 */
public class Insert extends ChangeCommand {

	protected String tabName;
	/** colonne indicate dall'utente; vuoto = tutte, nell'ordine della tabella */
	protected Vector seqAttr;
	private Vector seqVal;
	protected Vector attr = new Vector();
	protected Vector type = new Vector();
	MyPrintWriter output;
	StringPair tableName;

	public Insert(String tabName, Vector seqAttr, Vector seqVal, MyPrintWriter output) throws Exception {
		// With no database open (dbName null) the constructor goes to Errors.execError before any
		// field is set.
		if (BDConnect.dbName() == null) Errors.execError();
		this.tabName = tabName;
		this.seqAttr = seqAttr;
		this.seqVal = seqVal;
		this.output = output;
		tableName = new StringPair(tabName, "null");
	}

	/**
	 * The table must exist and be a table; the listed columns must belong to it and appear once.
	 * Leaves in attr/type the table's columns and in seqAttr the target columns.
	 */
	protected void checkTable() throws Exception {
		if (!GC_SYSTABLE.isIn(tabName))
			Errors.semanticError("The table " + tabName, " does not exist in the current database");
		if (!GC_SYSTABLE.isTable(tabName))
			Errors.semanticError(tabName, " is a view and not a table");
		attr = GC_SYSCOLS.getAttrRel(tabName);
		type = GC_SYSCOLS.getTypeRel(tabName);
		// An empty list means all columns in table order. seqAttr is then a copy of attr, so later
		// changes to seqAttr leave attr alone.
		if (seqAttr.size() == 0)
			seqAttr = (Vector) attr.clone();
		for (int i = 0; i < seqAttr.size(); i++)
			if (!attr.contains(seqAttr.elementAt(i)))
				Errors.semanticError("The attribute " + seqAttr.elementAt(i), " does not exist in the table " + tabName);
		if (Misc.doppi(seqAttr))
			Errors.semanticError("Duplicated attributes");
	}

	/**
	 * The value for a column must have a type equivalent to the column's; NULL only where the
	 * column allows it.
	 */
	protected void checkValue(String colonna, Type tipoVal) throws Exception {
		// This needs checkTable to have run: colonna must be in attr, or indexOf gives -1.
		Type tipoCol = (Type) type.elementAt(attr.indexOf(colonna));
		if (tipoVal instanceof NullType) {
			if (!tipoCol.isNull())
				Errors.semanticError("The attribute " + colonna + " is declared NOT NULL");
		}
		else if (!tipoVal.isEquivTo(tipoCol))
			Errors.typeError(colonna, tipoCol.toString(), tipoVal.toString());
	}

	/** a column left out of the list gets NULL, so it must allow it */
	protected void checkNotListed() throws Exception {
		for (int i = 0; i < attr.size(); i++)
			if (!seqAttr.contains(attr.elementAt(i)) && !((Type) type.elementAt(i)).isNull())
				Errors.semanticError("The attribute " + attr.elementAt(i) + " is declared NOT NULL");
	}

	public Type check(TyEnvType tenv) throws Exception {
		checkTable();
		// Each listed column takes exactly one value, matched by position.
		if (seqVal.size() != seqAttr.size())
			Errors.semanticError("The number of values (" + seqVal.size() + ")",
					" is not the number of attributes (" + seqAttr.size() + ")");
		for (int h = 0; h < seqAttr.size(); h++)
			checkValue((String) seqAttr.elementAt(h), ((Expression) seqVal.elementAt(h)).check(tenv));
		// Runs last, on the final seqAttr. With no column list, every column is listed and nothing
		// is checked.
		checkNotListed();
		return new NullType();
	}

	public Value eval(TyEnvVal venv) throws Exception {
		// timeStart covers building the record and plan. esegui shows the elapsed time with the
		// plan.
		long timeStart = System.currentTimeMillis();
		String[] campi = new String[attr.size()];
		for (int i = 0; i < attr.size(); i++) {
			// h is the column's position in the list, or -1 when it is not listed. For example,
			// with table (a, b, c), list (c, a) and values (1, 2), the record is {2, NULL_FLD, 1}.
			int h = seqAttr.indexOf(attr.elementAt(i));
			if (h < 0)
				campi[i] = K.NULL_FLD;
			else
				campi[i] = ((Expression) seqVal.elementAt(h)).eval(venv).toString();
			// A value whose text is empty is stored as K.VOID_FLD.
			if (campi[i].length() == 0)
				campi[i] = K.VOID_FLD;
		}
		return esegui(new InsertAlgo(tableName, new Record(campi)), timeStart);
	}

	/** shows the plan when asked, then returns its iterators (also for InsertSelect) */
	protected PhysicalOperator esegui(Algorithm piano, long timeStart) throws Exception {
		long timeFinish = System.currentTimeMillis();
		if (BDConnect.mostraAlbero()) {
			String pianoDaStampare = piano.toWindowLeo(timeFinish - timeStart, this.toWindow(0), "");
			output.append("\n" + pianoDaStampare + "\n");
		}
		Vector param = new Vector(0,1);
		// The output writer is the only parameter given for building the iterator tree.
		param.addElement(output);
		PhysicalOperator alberoIteratori = piano.generatePhysicalOperatorTree(param);
		return alberoIteratori;
	}

	protected String colonne() {
		StringBuffer SB = new StringBuffer();
		if (seqAttr.size() > 0) {
			SB.append(" (");
			for (int i = 0; i < seqAttr.size(); i++) {
				if (i > 0) SB.append(", ");
				SB.append(seqAttr.elementAt(i));
			}
			SB.append(")");
		}
		return SB.toString();
	}

	protected String valori() {
		StringBuffer SB = new StringBuffer("VALUES   (");
		for (int i = 0; i < seqVal.size(); i++) {
			if (i > 0) SB.append(", ");
			SB.append(seqVal.elementAt(i).toString());
		}
		SB.append(")");
		return SB.toString();
	}

	public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		output.append("\n");
		output.append(spazi + "INSERT   INTO " + tabName + colonne());
		output.append("\n");
		output.append(spazi + valori());
	}

	public String toWindow(int dist) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		return "\n" + spazi + "INSERT   INTO " + tabName + colonne() + "\n" + spazi + valori();
	}
}
