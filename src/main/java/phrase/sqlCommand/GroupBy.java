/*
 * Wraps a select and adds GROUP BY to it. The constructor pushes the grouping list into the
 * wrapped select and takes over its table, projection and HAVING references, so wrapper and
 * wrapped object share that state. Checking, conditions, normalization and ordering are passed
 * down to the wrapped select. translateToQuery extends the query the wrapped select builds with
 * the grouping attributes, and the printing methods add a GROUP BY line to the wrapped text.
 */
package phrase.sqlCommand;

import environment.TyEnvType;

import java.util.Hashtable;
import java.util.Vector;

import opt.QueryInfo;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.StringPair;

import type.Type;

import windows.MyPrintWriter;

/**
 * SELECT ... GROUP BY a, b: the grouping attributes are handed down to the wrapped select, whose
 * check then accepts in the select list only grouping attributes and aggregates.
 */
public class GroupBy extends Select {

	/**
	 * The select being grouped; every condition, normalization and FROM call is forwarded to it.
	 */
	Select select;

	public GroupBy(Select select, Vector attrGroup, MyPrintWriter output) {
		this.select = select;
		this.output = output;
		// The wrapped select receives the grouping list before anything is checked, so its own
		// check already knows which attributes may stand alone in the select list.
		select.changeAttrGroup(attrGroup);
		table = select.table;
		prjAttrs = select.prjAttrs;
		this.attrGroup = attrGroup;
		havingCond = select.havingCond;
	}

	/**
	 * Every grouping attribute must be an attribute of the FROM tables.
	 */
	public Type check(TyEnvType tenv) throws Exception {
		Type tiporel = select.check(tenv);
		// Re-read after the check, so the wrapper holds the projection list the wrapped select has
		// after checking, not the one copied at construction.
		prjAttrs = select.prjAttrs;
		for (int i = 0; i < attrGroup.size(); i++)
			tenv.fetchIde((String) attrGroup.elementAt(i));
		return tiporel;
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

	/**
	 * Each setter updates both this object and the wrapped one, so either can be asked for the
	 * grouping, HAVING or ORDER BY state.
	 */
	public void changeAttrGroup(Vector attr) {
		attrGroup = attr;
		select.changeAttrGroup(attr);
	}

	public void changeHavingCond(Expression cond) {
		havingCond = cond;
		select.changeHavingCond(cond);
	}

	public void setAttrOrderBy(Vector attrCriterio) {
		attrOrderBy = attrCriterio;
		select.setAttrOrderBy(attrCriterio);
	}

	/**
	 * The grouping attributes go to the query in GROUP BY order, each ascending.
	 */
	public QueryInfo translateToQuery() {
		QueryInfo query = select.translateToQuery();
		for (int i = 0; i < attrGroup.size(); i++)
			query.attrGroup.addElement(new StringPair((String) attrGroup.elementAt(i), "asc"));
		query.withGroupBy = true;
		return query;
	}

	public Vector tablesInFrom() {
		return select.tablesInFrom();
	}

	public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) {
		// A grouped select offers no condition of its own for choosing an index.
		return new NullConst();
	}

	/**
	 * Joins the names with ", ": [a, b] gives "a, b".
	 */
	String listaGroupBy() {
		StringBuffer SB = new StringBuffer();
		for (int i = 0; i < attrGroup.size(); i++) {
			if (i > 0) SB.append(", ");
			SB.append(attrGroup.elementAt(i));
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
		return select.toString() + " GROUP BY " + listaGroupBy();
	}

	public String toStringWithoutSelect() {
		return select.toStringWithoutSelect() + " GROUP BY " + listaGroupBy();
	}

	public void toPrint(int dist, MyPrintWriter output) {
		select.toPrint(dist, output);
		output.append("\n");
		output.append(spazi(dist) + "GROUP BY " + listaGroupBy());
	}

	public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
		select.toPrintWithoutSelect(dist, output);
		output.append("\n");
		output.append(spazi(dist) + "GROUP BY " + listaGroupBy());
	}

	public String toWindow(int dist) {
		return select.toWindow(dist) + "\n" + spazi(dist) + "GROUP BY " + listaGroupBy();
	}

	public String toWindowWithoutSelect(int dist) {
		return select.toWindowWithoutSelect(dist) + "\n" + spazi(dist) + "GROUP BY " + listaGroupBy();
	}
}
