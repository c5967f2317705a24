package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import TorvoLor.GestoreRecord.Record;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.Misc;

import type.NullType;
import type.RelType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

/**
 * CREATE VIEW v [(columns)] AS query. The view is recorded in SYSTABLES (type "V") and SYSCOLUMNS
 * with the columns of the query, renamed by the column list if given, and its text in SYSVIEWS;
 * the text is parsed again whenever the view is used. A temporary view (from WITH) leaves the
 * current transaction alone.
 */
public class CreateView extends UtilityCommand {

	public String viewName;
	private Vector seqAttr;
	private Select definizione;
	private boolean temporanea = false;
	private Vector nomi = new Vector();
	private Vector tipi = new Vector();
	MyPrintWriter output;

	public CreateView(String viewName, Vector seqAttr, Select definizione, MyPrintWriter output) throws Exception {
		// With no database open (dbName null) the constructor goes to Errors.execError before any
		// field is set.
		if (BDConnect.dbName() == null) Errors.execError();
		this.viewName = viewName;
		this.seqAttr = seqAttr;
		this.definizione = definizione;
		this.output = output;
	}

	public CreateView(String viewName, Vector seqAttr, Select definizione, MyPrintWriter output, boolean temporanea) throws Exception {
		this(viewName, seqAttr, definizione, output);
		this.temporanea = temporanea;
	}

	/**
	 * The name must be new. The query is checked in an environment of its own; the column list, if
	 * any, must name each query column once. Without a list the columns keep the query's names
	 * without their table prefix, which must then be distinct.
	 */
	public Type check(TyEnvType tenv) throws Exception {
		if (GC_SYSTABLE.isIn(viewName))
			Errors.semanticError("The identifier " + viewName, " already exists in the current database");
		// The query is checked in a new, empty environment rather than tenv, so the view can rely
		// only on the names of its own FROM tables.
		RelType tipo = (RelType) definizione.check(new TyEnvType());
		tipi = tipo.tipoattr;
		if (seqAttr.size() > 0) {
			if (seqAttr.size() != tipi.size())
				Errors.semanticError("The view " + viewName + " has " + seqAttr.size() + " attributes",
						" but its query gives " + tipi.size());
			// nomi is the caller's seqAttr vector itself, not a copy.
			nomi = seqAttr;
		}
		else {
			nomi = new Vector();
			for (int i = 0; i < tipo.attrRel.size(); i++)
				nomi.addElement(Misc.quotedString((String) tipo.attrRel.elementAt(i)));
		}
		if (Misc.doppi(nomi))
			Errors.semanticError("Duplicated attributes in the view " + viewName, " give the attribute names");
		return new NullType();
	}

	public Value eval(TyEnvVal venv) throws Exception {
		// A plain eval prints the creation message.
		return eval(venv, true);
	}

	/**
	 * conMessaggio false (WITH) creates the view silently.
	 */
	public Value eval(TyEnvVal venv, boolean conMessaggio) throws Exception {
		// lreg is the record length, the sum of the column type sizes. For example, columns of
		// sizes 4 and 20 give 24.
		int lreg = 0;
		for (int i = 0; i < tipi.size(); i++)
			lreg += ((Type) tipi.elementAt(i)).size();
		String[] campiTab = {viewName, "V", String.valueOf(nomi.size()), "0", "0", String.valueOf(lreg)};
		GC_SYSTABLE.addInfo(new Record(campiTab));
		for (int i = 0; i < nomi.size(); i++) {
			Type t = (Type) tipi.elementAt(i);
			// Column positions start at 1. The nullable flag is "T" when the query column's type
			// allows NULL.
			String[] campiCol = {(String) nomi.elementAt(i), viewName, String.valueOf(i + 1), t.toString(),
					t.isNull() ? "T" : "F", "F"};
			GC_SYSCOLS.addInfo(new Record(campiCol));
		}
		// the GROUP BY list is read up to a terminator: the text ends as a statement does
		GC_SYSVIEW.insertViewDefinition(viewName, definizione.toString() + ";");
		if (conMessaggio) {
			output.append("The view " + viewName + " has been created");
			output.append(KSQL.lineSeparator);
		}
		// A non-temporary view ends the active transaction. The commit must come before transId is
		// reset to "-1", since the commit is made under the current id.
		if (!temporanea && KSQL.activeTrans) {
			GestoreAffidabilita.commit(KSQL.transId);
			output.append(KSQL.lineSeparator);
			output.append("Current transaction has been committed ");
			output.append(KSQL.lineSeparator);
			KSQL.transId = new TransId("-1");
			KSQL.activeTrans = false;
			Misc.signalOutOfTransaction();
		}
		return new PhyOp_voidIterator();
	}

	public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		output.append("\n");
		output.append(spazi + "CREATE VIEW " + viewName + " AS");
		output.append("\n");
		definizione.toPrint(dist + 5, output);
	}

	public String toWindow(int dist) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		return "\n" + spazi + "CREATE VIEW " + viewName + " AS\n" + definizione.toWindow(dist + 5);
	}
}
