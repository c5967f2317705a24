/*
 * Adds a duplicate-elimination node over a projection unless a rewrite proves duplicates cannot
 * occur. In that case it clears the query's distinct flag and offers no operator. There are two
 * rewrites, and both apply only when OptimizerOptions.QueryTransformation is on. The first covers
 * a single table whose projected attributes include its whole primary key. The second covers a
 * grouped query in which every grouping attribute is among the projected non-aggregate fields.
 */
package operatori;

import catalog.GC_SYSKEYS;

import java.util.Vector;

import opt.OptimizerOptions;
import opt.SearchStrategy;

import phrase.AggregFunction;
import phrase.AsIdeExp;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;

public class DistinctOp extends UnaryOperator {

	public Vector prjAttrs = new Vector();

	public DistinctOp(SearchStrategy opt, Vector algos) {
		algorithms = algos;
		this.opt = opt;
	}

	public LogicProp bindLogicProp() throws Exception {
		return new LogicProp(this);
	}

	/**
	 * Returns an empty vector when the input is not a ProjectionOp or the query is not marked
	 * distinct.
	 */
	public Vector applyOp(Operator logic) throws Exception {

		Vector ops = new Vector(0, 1);

		// 1) corpo query=tabella sola e projectAttrs includono
		// chiave=>then il distinct e' inutile

		if (!(logic instanceof ProjectionOp)) {
			return ops;
		}

		// This flag is read from this operator's opt.query, while the rewrites below read and
		// clear logic.opt.query.
		if (!opt.query.distinct) {
			return ops;
		}

		if (logic.opt.query.seqTab.size() == 1) {
			Vector attributiChiave = GC_SYSKEYS
					.getAttrPrimaryKey(((StringPair) logic.opt.query.seqTab
							.elementAt(0)).first());
			boolean trovato = false;

			// An aliased expression is compared by the text of its body, so a projection "id AS x"
			// still counts as id.
			Vector attrPro = new Vector(0, 1);
			for (int i = 0; i < logic.opt.query.prjAttrs.size(); i++) {
				if (logic.opt.query.prjAttrs.elementAt(i) instanceof AsIdeExp) {
					attrPro.addElement(((AsIdeExp) logic.opt.query.prjAttrs.elementAt(i)).corpo.toString());
				} else {
					attrPro.addElement(logic.opt.query.prjAttrs.elementAt(i).toString());
				}
			}

			// trovato becomes true at the first key attribute missing from the projection.
			// Example: key {id} with projection [id, name] leaves trovato false, so distinct is
			// dropped.
			for (int i = 0; i < attributiChiave.size(); i++) {
				if (!Misc.contains(attrPro, (String) attributiChiave
						.elementAt(i))) {
					trovato = true;
					break;
				}
			}

			// A table with no primary key attributes keeps the distinct, because the key list must
			// be non-empty.
			if (!trovato && (attributiChiave.size() > 0)
					&& OptimizerOptions.QueryTransformation) {
				logic.opt.query.distinct = false;
				return ops;
			}
		}

		// 2) tutti gli attributi del group by sono tra quelli proiettati

		if (logic.opt.query.attrGroup.size() > 0) {

			// campi gathers projected fields that are not aggregates, whether they are written
			// directly or as an alias body.
			Vector campi = new Vector(0, 1);
			for (int i = 0; i < logic.opt.query.prjAttrs.size(); i++) {
				if (!(logic.opt.query.prjAttrs.elementAt(i) instanceof AggregFunction)) {
					if (!(logic.opt.query.prjAttrs.elementAt(i) instanceof AsIdeExp)) {
						campi.addElement(logic.opt.query.prjAttrs.elementAt(i).toString());
					} else {
						if (!(((AsIdeExp) logic.opt.query.prjAttrs.elementAt(i)).corpo instanceof AggregFunction)) {
							campi.addElement(((AsIdeExp) logic.opt.query.prjAttrs.elementAt(i)).corpo.toString());
						}
					}
				}
			}

			// Example: GROUP BY dept with SELECT dept, COUNT(*) gives campi [dept]. Every grouping
			// attribute is found, so distinct is dropped.
			boolean distInutile = true;
			for (int i = 0; i < logic.opt.query.attrGroup.size(); i++) {
				if (!Misc.contains(campi,
						((StringPair) logic.opt.query.attrGroup.elementAt(i))
								.first())) {
					distInutile = false;
					break;
				}
			}
			if (distInutile && OptimizerOptions.QueryTransformation) {

				logic.opt.query.distinct = false;
				return ops;
			}
		}

		// The new node takes its projection list from this operator's query and its table count
		// from the input.
		DistinctOp newDistinct = (DistinctOp) clone();
		newDistinct.prjAttrs = opt.query.prjAttrs;
		newDistinct.numTabelle = logic.numTabelle;//numtabella di operatore input logic

		ops.addElement(newDistinct);
		return ops;
	}

	/**
	 * Builds the node without any of applyOp's checks and always returns exactly one clone.
	 */
	public Vector applyOp1(Operator logic) throws Exception {
		Vector ops = new Vector(0, 1);
		boolean distInutile = true;
		
		DistinctOp newDistinct = (DistinctOp) clone();
		newDistinct.prjAttrs = opt.query.prjAttrs;
		newDistinct.numTabelle = logic.numTabelle;
		ops.addElement(newDistinct);
		return ops;
	}

	/**
	 * The copy shares the same prjAttrs Vector reference and does not copy numTabelle, which the
	 * callers set afterwards.
	 */
	public Object clone() {
		DistinctOp distinct = new DistinctOp(opt, this.algoritmi());
		distinct.prjAttrs = this.prjAttrs;
		return distinct;
	}

	/**
	 * Falls back to the bare name until the projection list and the inputs are bound.
	 */
	public String toString() {
		if (prjAttrs == null || inputs == null)
			return ("Distinct");
		else
			return "Distinct " + prjAttrs + " {" + input() + "}";
	}

	public String sdeb0() {
		String testoOut = "Distinct";
		testoOut += (prjAttrs == null || prjAttrs.size() <= 0) ? "" : "["
				+ prjAttrs + "]";
		return testoOut;
	}

	public String ResultType() {
		return input().ResultType();
	}

	/**
	 * The node label is a delta; the result type is passed straight through from the input, whose
	 * plan is attached as the only child.
	 */
	public LTree toDisplayLogicPlan() {
		String testoOut = "";
		LTree nodo = null;
		testoOut = "Operator    : Distinct";
		testoOut += "\nResult type : {(" + input().ResultType() + ")}";
		nodo = new LTree(
				"<html><font face=\"Times New Roman\"><font size=+1> \u03b4 </font>",
				testoOut);
		LTree figlio = input().toDisplayLogicPlan();
		figlio.makeChildOf(nodo);
		return nodo;
	}

	public String toWindow(int dist) {
		String testoOut = "";
		return testoOut;
	}
}
