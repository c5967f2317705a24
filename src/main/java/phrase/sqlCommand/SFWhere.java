package phrase.sqlCommand;

import environment.TyEnvType;

import java.util.Hashtable;
import java.util.Vector;

import opt.QueryInfo;

import phrase.BoolConst;
import phrase.Expression;
import phrase.NullConst;

import meldaLio.Errors;

import type.BoolType;
import type.NullType;
import type.Type;

import windows.MyPrintWriter;

/**
 * SELECT ... FROM ... WHERE: adds a condition to the select it wraps. condition is the WHERE
 * condition together with the JOIN ... ON conditions and is the one evaluated; originalCond is
 * the user's WHERE alone (NullConst when there is only a JOIN) and is the one printed, since the
 * wrapped SelectFrom prints the ON conditions itself.
 */
public class SFWhere extends Select {

	Select select;
	Expression condition;
	Expression originalCond;

	public SFWhere(Select select, Expression condition, Expression originalCond, MyPrintWriter output) {
		this.select = select;
		this.condition = condition;
		this.originalCond = originalCond;
		this.output = output;
		// Shares, does not copy, the state of the wrapped select, as SelectDistinct does.
		table = select.table;
		prjAttrs = select.prjAttrs;
		attrGroup = select.attrGroup;
		havingCond = select.havingCond;
	}

	/**
	 * The wrapped select first (it binds the FROM attributes in tenv), then the condition, which
	 * must be boolean and may not use aggregate functions.
	 */
	public Type check(TyEnvType tenv) throws Exception {
		Type tiporel = select.check(tenv);
		// Re-read after check, since the wrapped select may have replaced its prjAttrs while
		// checking.
		prjAttrs = select.prjAttrs;
		// Checked after the wrapped select has bound the FROM attributes. A NULL-typed condition
		// is accepted as well as a boolean one.
		Type tipoCond = condition.check(tenv);
		if (!(tipoCond instanceof BoolType || tipoCond instanceof NullType))
			Errors.typeError(condition.toString(), "boolean", tipoCond.toString());
		if (condition.isAggregFunction())
			Errors.semanticError("Aggregate functions are not allowed in the WHERE clause", condition.toString());
		return tiporel;
	}

	public Expression giveConditionSelect() {
		return condition;
	}

	public Expression giveConditionHaving() {
		return select.giveConditionHaving();
	}

	/**
	 * NOT pushed down to the predicates, OR distributed over AND, constants folded. A condition
	 * that folds to true is dropped; one that folds to false is kept, so that it filters out every
	 * record, and sets whereFalse.
	 */
	public void normalizeCondition() throws Exception {
		// Order matters: NOT is pushed down before OR is distributed, and folding runs last, on
		// the normalized form.
		select.normalizeCondition();
		condition = condition.EliminaNot();
		condition = condition.normalizeExp();
		condition = condition.simplify();
		if (condition instanceof BoolConst) {
			if (((BoolConst) condition).val)
				condition = new NullConst();
			else
				whereFalse = true;
		}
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

	public QueryInfo translateToQuery() {
		QueryInfo query = select.translateToQuery();
		// The query gets condition, which includes the JOIN ... ON parts, not originalCond.
		query.condition = condition;
		return query;
	}

	public Vector tablesInFrom() {
		return select.tablesInFrom();
	}

	public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) {
		return new NullConst();
	}

	private boolean conWhere() {
		// originalCond is a NullConst when there is only a JOIN, and then no WHERE is printed.
		return !(originalCond instanceof NullConst);
	}

	public String toString() {
		if (!conWhere())
			return select.toString();
		return select.toString() + " WHERE " + originalCond.toString();
	}

	public String toStringWithoutSelect() {
		if (!conWhere())
			return select.toStringWithoutSelect();
		return select.toStringWithoutSelect() + " WHERE " + originalCond.toString();
	}

	private String spazi(int dist) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		return SB.toString();
	}

	public void toPrint(int dist, MyPrintWriter output) {
		select.toPrint(dist, output);
		if (conWhere()) {
			output.append("\n");
			output.append(spazi(dist) + "WHERE    ");
			// The condition is indented by 9, the width of "WHERE    ", so its continuation lines
			// align under its start.
			originalCond.toPrint(dist + 9, output);
		}
	}

	public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
		select.toPrintWithoutSelect(dist, output);
		if (conWhere()) {
			output.append("\n");
			output.append(spazi(dist) + "WHERE    ");
			originalCond.toPrint(dist + 9, output);
		}
	}

	public String toWindow(int dist) {
		String output = select.toWindow(dist);
		if (conWhere())
			output += "\n" + spazi(dist) + "WHERE    " + originalCond.toWindow(dist + 9);
		return output;
	}

	public String toWindowWithoutSelect(int dist) {
		String output = select.toWindowWithoutSelect(dist);
		if (conWhere())
			output += "\n" + spazi(dist) + "WHERE    " + originalCond.toWindow(dist + 9);
		return output;
	}
}
