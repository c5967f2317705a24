/*
 * Wraps a query and sorts its result. The constructor hands the ordering list to the wrapped
 * select; check resolves each ordering attribute to a result column and builds StrutturaChiaveOrd,
 * the sort key that translateToQuery hands to the optimizer together with the ordering list. check
 * must therefore run before translateToQuery, or the key stays empty. eval lets a wrapped set
 * operation sort its own result and sends any other query through the inherited Select evaluation.
 */
package phrase.sqlCommand;

import GestoreOrdinamento.ProprietaAttributo;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import opt.QueryInfo;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.Errors;
import meldaLio.Misc;
import meldaLio.StringPair;

import type.IntType;
import type.RelType;
import type.Type;

import value.Value;

import windows.MyPrintWriter;

/**
 * query ORDER BY a [ASC|DESC], ...: the ordering attributes must be columns of the result.
 * check also builds the sort key (position in the result, 'i'/'s', 'c'/'d') for the optimizer.
 */
public class OrderBy extends Select {

	/**
	 * The query being sorted; conditions, normalization and FROM calls are forwarded to it.
	 */
	Select select;
	/** StrutturaChiave dell'ordinamento, calcolata nel check */
	public Vector StrutturaChiaveOrd = new Vector(0,1);

	public OrderBy(Select select, Vector attrOrd, MyPrintWriter output) {
		this.select = select;
		this.output = output;
		// Handing the order down lets a wrapped SetOperator know what to sort by when it evaluates
		// itself.
		select.setAttrOrderBy(attrOrd);
		table = select.table;
		prjAttrs = select.prjAttrs;
		attrGroup = select.attrGroup;
		havingCond = select.havingCond;
		attrOrderBy = attrOrd;
	}

	public Type check(TyEnvType tenv) throws Exception {
		Type tipo = select.check(tenv);
		prjAttrs = select.prjAttrs;
		RelType tiporel = (RelType) tipo;
		// Rebuilt on every check, so a second check does not append the key entries twice.
		StrutturaChiaveOrd = new Vector(0,1);
		for (int i = 0; i < attrOrderBy.size(); i++) {
			StringPair coppia = (StringPair) attrOrderBy.elementAt(i);
			int pos = posizione(tiporel.attrRel, coppia.first());
			if (pos < 0)
				Errors.semanticError("The attribute " + coppia.first(), " of the ORDER BY is not in the select list");
			// IntType columns get 'i', all others 's'; only an exact "desc" gives 'd', any other
			// criterion gives 'c'.
			char tipoAttr = (tiporel.tipoattr.elementAt(pos) instanceof IntType) ? 'i' : 's';
			char criterio = coppia.second().equals("desc") ? 'd' : 'c';
			// Key positions count from 1: ORDER BY b DESC over columns [a, b] of types (int, char)
			// gives the entry (2, 's', 'd').
			StrutturaChiaveOrd.addElement(new ProprietaAttributo(pos + 1, tipoAttr, criterio));
		}
		return tipo;
	}

	/** position of the result column named a; "t.a" and "a" name the same column when only one matches */
	private static int posizione(Vector colonne, String a) {
		// An exact name match wins before any comparison by quotedString.
		int pos = colonne.indexOf(a);
		if (pos >= 0)
			return pos;
		// Example: over [t.a, u.b], the name "a" matches only t.a and gives 0; over [t.a, u.a] it
		// matches twice.
		for (int j = 0; j < colonne.size(); j++)
			if (Misc.quotedString((String) colonne.elementAt(j)).equals(Misc.quotedString(a))) {
				// A second match makes the name ambiguous, so -1 is returned and check reports it
				// as not in the select list.
				if (pos >= 0)
					return -1;
				pos = j;
			}
		return pos;
	}

	/**
	 * A set operation sorts its result itself (OrderBySetAlgo over its plan, with the order handed
	 * over by setAttrOrderBy); any other select goes through the optimizer with the order in its query.
	 */
	public Value eval(TyEnvVal venv) throws Exception {
		// A set operation already received the order through setAttrOrderBy and sorts inside its
		// own plan.
		if (select instanceof SetOperator)
			return select.eval(venv);
		return super.eval(venv);
	}

	public Expression giveConditionSelect() {
		return select.giveConditionSelect();
	}

	public Expression giveConditionHaving() {
		return select.giveConditionHaving();
	}

	public void normalizeCondition() throws Exception {
		select.normalizeCondition();
	}

	public void setAttrOrderBy(Vector attrCriterio) {
		attrOrderBy = attrCriterio;
		select.setAttrOrderBy(attrCriterio);
	}

	public QueryInfo translateToQuery() {
		QueryInfo query = select.translateToQuery();
		// Both the ordering list and the key computed by check go to the optimizer; the key is
		// empty if check has not run.
		query.attrOrd = attrOrderBy;
		query.StrutturaChiaveOrd = StrutturaChiaveOrd;
		return query;
	}

	public Vector tablesInFrom() {
		return select.tablesInFrom();
	}

	/**
	 * A sorted query offers no condition of its own for choosing an index.
	 */
	public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) {
		return new NullConst();
	}

	String listaOrderBy() {
		StringBuffer SB = new StringBuffer();
		for (int i = 0; i < attrOrderBy.size(); i++) {
			StringPair coppia = (StringPair) attrOrderBy.elementAt(i);
			if (i > 0) SB.append(", ");
			// Each entry is printed as name and criterion: [(a, desc), (b, asc)] gives "a desc, b
			// asc".
			SB.append(coppia.first() + " " + coppia.second());
		}
		return SB.toString();
	}

	private String spazi(int dist) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		return SB.toString();
	}

	public String toString() {
		return select.toString() + " ORDER BY " + listaOrderBy();
	}

	public String toStringWithoutSelect() {
		return select.toStringWithoutSelect() + " ORDER BY " + listaOrderBy();
	}

	/**
	 * The wrapped query is printed first at the same indentation, then the ORDER BY line below it.
	 */
	public void toPrint(int dist, MyPrintWriter output) {
		select.toPrint(dist, output);
		output.append("\n");
		output.append(spazi(dist) + "ORDER BY " + listaOrderBy());
	}

	public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
		select.toPrintWithoutSelect(dist, output);
		output.append("\n");
		output.append(spazi(dist) + "ORDER BY " + listaOrderBy());
	}

	public String toWindow(int dist) {
		return select.toWindow(dist) + "\n" + spazi(dist) + "ORDER BY " + listaOrderBy();
	}

	public String toWindowWithoutSelect(int dist) {
		return select.toWindowWithoutSelect(dist) + "\n" + spazi(dist) + "ORDER BY " + listaOrderBy();
	}
}
