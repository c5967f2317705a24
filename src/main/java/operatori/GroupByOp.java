/*
 * Grouping node of a query plan. The constructor copies the query's grouping attributes into a
 * private vector. applyOp offers a single copy once the input has nothing more to apply, and only
 * when the query groups or aggregates. It then clears withGroupBy on the query, so later calls on
 * the same query produce nothing. The result type is filled in as a side effect of
 * toDisplayLogicPlan.
 */
package operatori;

import java.util.Vector;

import opt.SearchStrategy;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;

/**
 * operatore relazionale di gruppo by
 * 
 */

public class GroupByOp extends UnaryOperator {
	/**
	 * Each element is a StringPair whose first() holds the attribute name.
	 */
	private Vector attrGroup = new Vector();// v<stringpair>

	public GroupByOp(SearchStrategy opt, Vector algos) {
		algorithms = algos;
		this.opt = opt;
		for (int i = 0; i < opt.query.attrGroup.size(); i++)
			attrGroup.addElement(opt.query.attrGroup.elementAt(i));
	}

	public LogicProp bindLogicProp() throws Exception {
		return new LogicProp(this);
	}

	/**
	 * Returns true when every key entry appears among the Misc.quotedString forms of the grouping
	 * names. An empty key gives true.
	 */
	public boolean controllaKeyInGBY(Vector<StringPair> AttrGBY,
			Vector<String> Key) throws Exception {
		boolean esiste = true;
		Vector<String> AttrOnlyGBY = new Vector<String>(0, 1);
		for (int i = 0; i < AttrGBY.size(); i++) {
			String elemento = (AttrGBY.elementAt(i)).first();
			AttrOnlyGBY.addElement(Misc.quotedString(elemento));
		}
		for (int i = 0; i < Key.size(); i++)
			if (!Misc.contains(AttrOnlyGBY, (String) Key.elementAt(i))) {
				esiste = false;
				break;
			}
		return esiste;
	}

	public Vector applyOp(Operator logic) throws Exception {

		Vector ops = new Vector(0, 1);
		// The input's logic properties must report noMoreToApply before grouping is offered.
		if (!logic.logicProps().noMoreToApply())
			return ops;
			// By operator precedence this reads as (no grouping attributes and no aggregates) or
			// withGroupBy already cleared. Example: SUM in the select list with no GROUP BY still
			// proceeds while withGroupBy is true.
			if (attrGroup.size() == 0 && opt.query.aggregFun.size() == 0
					|| !opt.query.withGroupBy)
				return ops;
			// creare un nuovo operatore del group by
			GroupByOp newGroup = (GroupByOp) this.clone();
			newGroup.numTabelle = logic.numTabelle;
			ops.addElement(newGroup);
			// Clearing the shared query flag makes later calls return empty, so at most one
			// GroupByOp is produced per query object.
			opt.query.withGroupBy = false;
		return ops;
	}

	/**
	 * The clone is rebuilt from opt, so attrGroup is read again from the query and numTabelle is
	 * not carried over.
	 */
	public Object clone() {
		GroupByOp newGroupBy = new GroupByOp(opt, this.algoritmi());
		return newGroupBy;
	}

	public String toString() {
		if (inputs != null)
			return "Grouping " + attrGroup + " \n (" + input() + ") \n";
		else
			return ("Grouping");
	};

	public String sdeb0() {
		String testoOut = "GroupBy";
		testoOut += (attrGroup == null || attrGroup.size() <= 0) ? "" : "["
				+ attrGroup + "]";
		return testoOut;
	}

	/**
	 * Holds " " until toDisplayLogicPlan runs, so ResultType depends on that call having happened
	 * first.
	 */
	public String TipoRisultato = " ";

	public String ResultType() {
		return TipoRisultato;
	}

	public LTree toDisplayLogicPlan() {
		String testoOut = "";
		String testoOutTest = "";
		LTree nodo = null;
		testoOut = "Operator     : GroupBy";
		// Prints a diagnostic line to standard output on every call.
		System.out.println("\n++++++++GROUPBY  toDisplayLogicPlan GroupByOp "+
				"attrGroup= "+vecToString(attrGroup())+ 
				" this.attrGroup() =" +attrGroup()+
				" this.attrGroup =" +attrGroup+
				" AggFunction = " +vecToString(opt.query.aggregFun));

		testoOutTest = vecToString(attrGroup()) + ", "
				+ vecToString(opt.query.aggregFun);
		testoOut += "\nResult Type  :{(" + testoOutTest + ")}";
		nodo = new LTree(
				"<html><font face=\"Times New Roman\"><font size=+1> \u03b3 </font>",
				testoOut);
		LTree figlio = input().toDisplayLogicPlan();
		figlio.makeChildOf(nodo);
		TipoRisultato = testoOutTest;
		return nodo;
	}

	/**
	 * Joins the elements with ", "; an empty vector gives "".
	 */
	public String vecToString(Vector prjAt) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < prjAt.size(); x++) {
			SB.append(prjAt.elementAt(x));
			if (x < prjAt.size() - 1)
				SB.append(", ");
		}
		return SB.toString();
	}

	/**
	 * Indents with dist spaces and renders the input at dist + 2.
	 */
	public String toWindow(int dist) {
		String testoOut = "";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		testoOut += "{" + vecToString(attrGroup) + "} \u03b3 {"
				+ vecToString(opt.query.aggregFun) + "}";
		testoOut += "\n" + spazi + "  (" + input().toWindow(dist + 2) + ")";
		return testoOut;
	}

	public Vector attrGroup() {
		return attrGroup;
	}

}
