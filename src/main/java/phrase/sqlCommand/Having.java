/*
 * Wraps a GroupBy, or a plain select when soloHaving is set, and adds a HAVING condition to it.
 * The constructor pushes the condition into the wrapped select and marks the wrapper with
 * isWithHaving. check checks the wrapped select first and then the condition in the same
 * environment. translateToQuery puts the condition on the query and adds to its aggregate list
 * those of the condition's aggregates not already there, turning grouping on whenever any
 * aggregate is present.
 */
package phrase.sqlCommand;

import environment.TyEnvType;

import java.util.Hashtable;
import java.util.Vector;

import opt.QueryInfo;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.Errors;

import type.BoolType;
import type.NullType;
import type.Type;

import windows.MyPrintWriter;

/**
 * SELECT ... [GROUP BY ...] HAVING cond. Without GROUP BY (soloHaving) the whole result of the
 * FROM/WHERE is one group. The aggregates of the condition are computed by the grouping together
 * with those of the select list.
 */
public class Having extends Select {

	/**
	 * The select the condition applies to; most calls are forwarded to it.
	 */
	Select select;
	boolean soloHaving;

	public Having(GroupBy groupBy, Expression cond, MyPrintWriter output) {
		// Built over a GroupBy, so the grouping list already exists and soloHaving is false.
		this(groupBy, false, cond, output);
	}

	public Having(Select select, boolean soloHaving, Expression cond, MyPrintWriter output) {
		this.select = select;
		this.soloHaving = soloHaving;
		this.output = output;
		// The condition is pushed down so the wrapped select and this wrapper report the same
		// HAVING condition.
		select.changeHavingCond(cond);
		table = select.table;
		prjAttrs = select.prjAttrs;
		attrGroup = select.attrGroup;
		havingCond = cond;
		isWithHaving = true;
	}

	public Type check(TyEnvType tenv) throws Exception {
		Type tiporel = select.check(tenv);
		prjAttrs = select.prjAttrs;
		// Checked after the wrapped select so its attributes are already bound in tenv; a
		// NULL-typed condition is accepted like a boolean one.
		Type tipoCond = havingCond.check(tenv);
		if (!(tipoCond instanceof BoolType || tipoCond instanceof NullType))
			Errors.typeError(havingCond.toString(), "boolean", tipoCond.toString());
		return tiporel;
	}

	public Expression giveConditionSelect() {
		return select.giveConditionSelect();
	}

	public Expression giveConditionHaving() {
		// Returned directly rather than forwarded; changeHavingCond keeps it equal to the wrapped
		// select's condition.
		return havingCond;
	}

	public void normalizeCondition() throws Exception {
		select.normalizeCondition();
	}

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
	 * The condition goes to the query, and its aggregates join those of the select list (once
	 * each, compared by their text).
	 */
	public QueryInfo translateToQuery() {
		QueryInfo query = select.translateToQuery();
		query.condHaving = havingCond;
		query.withHaving = true;
		// Without GROUP BY, grouping is still switched on so the whole FROM/WHERE result is
		// handled as a single group.
		if (soloHaving)
			query.withGroupBy = true;
		Vector fun = havingCond.getAggregFunc();
		// Example: the select list already has COUNT(x) and the condition uses COUNT(x) and
		// SUM(y); only SUM(y) is added, because the text of COUNT(x) matches an existing entry.
		for (int i = 0; i < fun.size(); i++) {
			boolean giaPresente = false;
			for (int j = 0; j < query.aggregFun.size(); j++)
				if (query.aggregFun.elementAt(j).toString().equals(fun.elementAt(i).toString())) {
					giaPresente = true;
					break;
				}
			if (!giaPresente)
				query.aggregFun.addElement(fun.elementAt(i));
		}
		// Any aggregate in the select list or condition needs the grouping step, even when
		// soloHaving is false and there is no GROUP BY.
		if (query.aggregFun.size() > 0)
			query.withGroupBy = true;
		return query;
	}

	public Vector tablesInFrom() {
		return select.tablesInFrom();
	}

	public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) {
		return new NullConst();
	}

	private String spazi(int dist) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		return SB.toString();
	}

	public String toString() {
		return select.toString() + " HAVING " + havingCond.toString();
	}

	public String toStringWithoutSelect() {
		return select.toStringWithoutSelect() + " HAVING " + havingCond.toString();
	}

	public void toPrint(int dist, MyPrintWriter output) {
		select.toPrint(dist, output);
		output.append("\n");
		// "HAVING   " is 9 characters wide, so the condition is printed at dist + 9 to line up
		// with its first token.
		output.append(spazi(dist) + "HAVING   ");
		havingCond.toPrint(dist + 9, output);
	}

	public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
		select.toPrintWithoutSelect(dist, output);
		output.append("\n");
		output.append(spazi(dist) + "HAVING   ");
		havingCond.toPrint(dist + 9, output);
	}

	public String toWindow(int dist) {
		return select.toWindow(dist) + "\n" + spazi(dist) + "HAVING   " + havingCond.toWindow(dist + 9);
	}

	public String toWindowWithoutSelect(int dist) {
		return select.toWindowWithoutSelect(dist) + "\n" + spazi(dist) + "HAVING   " + havingCond.toWindow(dist + 9);
	}
}
