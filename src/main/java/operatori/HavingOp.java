/*
 * Filter for the HAVING condition, offered only directly above a GroupByOp and only while the
 * query's withHaving flag is set. The condition is captured from the query at construction and
 * copied on clone. toString, toDisplayLogicPlan and toWindow print logicProps().condition, not
 * this field.
 */
package operatori;

import java.util.Vector;

import opt.SearchStrategy;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.LTree;

/**
 * operatore relazionale Having
 */
public class HavingOp extends UnaryOperator {
	public Expression condition;

	public HavingOp(SearchStrategy opt, Vector algos) {
		algorithms = algos;
		this.opt = opt;
		condition = opt.query.condHaving;// for having condition
	}

	public LogicProp bindLogicProp() throws Exception {
		return new LogicProp(this);
	}

	/**
	 * Unlike GroupByOp, this does not clear withHaving, so every call over a GroupByOp yields a
	 * new copy that carries the input's table count.
	 */
	public Vector applyOp(Operator input) {
		Vector ops = new Vector(0, 1);
		if (!(input instanceof GroupByOp))
			return ops;

		if (!opt.query.withHaving) {
			return ops;
		}
		HavingOp newHaving = (HavingOp) this.clone();
		newHaving.numTabelle = input.numTabelle;
		ops.addElement(newHaving);
		return ops;
	}

	public Object clone() {
		HavingOp newSelect = new HavingOp(opt, this.algoritmi());
		newSelect.condition = this.condition;
		return newSelect;
	}

	/**
	 * Falls back to the bare label when logic properties are not yet bound.
	 */
	public String toString() {
		if (logicProps() != null)
			return "Filter for Having " + logicProps().condition + "{"
					+ input() + "}";
		else
			return "Filter for Having";
	};

	public String sdeb0() {
		String testoOut = "Having";
		// The bracketed condition is omitted when it is null or a NullConst.
		testoOut += (condition == null || condition instanceof NullConst) ? ""
				: "[" + condition + "]";
		return testoOut;
	}

	public String ResultType() {
		return input().ResultType();
	}

	public LTree toDisplayLogicPlan() {
		String testoOut = "";
		LTree nodo = null;
		LTree figlio = input().toDisplayLogicPlan();
		testoOut = "Operator    : Filter";
		testoOut += "\nCondition   : (" + logicProps().condition + ")";
		testoOut += "\nResult type : {(" + input().ResultType() + ")}";
		nodo = new LTree(
				"<html><font face=\"Times New Roman\"><font size=+1> \u03c3 </font>",
				testoOut);
		figlio.makeChildOf(nodo);
		return nodo;
	}

	/**
	 * Renders sigma with the condition, then the input at dist + 2 indentation.
	 */
	public String toWindow(int dist) {
		String testoOut = "";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();

		testoOut += "\u03c3 {" + logicProps().condition + "}";
		testoOut += "\n" + spazi + "  (" + input().toWindow(dist + 2) + ")";
		return testoOut;
	}
}
