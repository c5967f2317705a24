/*
 * Physical plan for ORDER BY. applyAlg makes one clone per input plan and sets toSort false when
 * the input's order already satisfies the attributes of the OrderByOp. In that case generation,
 * plan text and the physical display all pass straight through to the input. Otherwise a
 * TableScanAlgo input is replaced by a single sort-scan operator over its table, and any other
 * input gets a sort operator above its own operator tree. The logical display always shows a sort
 * node.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;

import java.util.Vector;

import operatori.Operator;
import operatori.OrderByOp;

import opt.SearchStrategy;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_Sort;
import value.physicalOperators.PhyOp_SortScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * ORDER BY della query: ordina il risultato secondo gli attributi del nodo OrderByOp,
 * a meno che l'input non abbia gia' quell'ordinamento (toSort falso).
 */
public class OrderByAlgo extends UnaryAlgorithm {

	/**
	 * Stays true unless applyAlg finds the input already ordered. clone carries the value over.
	 */
	public boolean toSort = true;

	public OrderByAlgo(SearchStrategy opt) {
		this.opt = opt;
	}

	public PhysicProp makePhysicProp() throws Exception {
		return new PhysicProp(this);
	}

	public Vector applyAlg(Operator logic, Algorithm input) throws Exception {
		Vector algos = new Vector(1, 1);
		OrderByAlgo newOrderBy = (OrderByAlgo) clone();
		// Order is compared through the logic node's table references, so the same attribute under
		// different references can still match.
		newOrderBy.toSort = !Misc.isOrdered(((OrderByOp) logic).attrOrd, input.phyProps().order, logic.rifTable());
		algos.addElement(newOrderBy);
		return algos;
	}

	public Object clone() {
		OrderByAlgo newOrderBy = new OrderByAlgo(opt);
		newOrderBy.toSort = toSort;
		return newOrderBy;
	}

	private Vector attrOrd() {
		return ((OrderByOp) logicNode()).attrOrd;
	}

	public String toString() {
		// Guards the calls made before the node is bound to its input and costed.
		if (phyProps() == null || figli.length <= 0) return "OrderBy 0";
		return "OrderBy " + phyProps().costo + " " + attrOrd() + " {" + input() + "}";
	}

	public String sdeb0() {
		return "OrderByAlgo";
	}

	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
		MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
		if (!toSort)
			return input().generatePhysicalOperatorTree(param);
		// The scan's own operator is skipped: PhyOp_SortScan reads the table named by the scan's
		// first table directly.
		if (input() instanceof TableScanAlgo)
			return new PhyOp_SortScan((StringPair) input().logicProps().tables.elementAt(0), attrOrd(), output);
		return new PhyOp_Sort(input().generatePhysicalOperatorTree(param), attrOrd(), null, output);
	}

	/**
	 * Each pair is printed as its first and second values separated by a space, and pairs are
	 * joined by ", ".
	 */
	private String ordine() {
		String testo = "";
		for (int i = 0; i < attrOrd().size(); i++)
			testo += (i == 0 ? "" : ", ") + ((StringPair) attrOrd().elementAt(i)).first() + " "
					+ ((StringPair) attrOrd().elementAt(i)).second();
		return testo;
	}

	public String toWindow(int dist) {
		if (!toSort) return input().toWindow(dist);
		String testoOut = "";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) SB.append(" ");
		String spazi = SB.toString();
		testoOut += "\n" + spazi + "OrderBy(";
		testoOut += input().toWindow(dist + 8);
		testoOut += "\n" + spazi + "        {" + ordine() + "}";
		testoOut += "\n" + spazi + "       )";
		return testoOut;
	}

	public String ResultType() {
		return input().ResultType();
	}

	public LTree toDisplay() {
		String testoOut = "Operator    : Sort";
		testoOut += "\nAttributes  : " + ordine();
		testoOut += "\nResult Type : {(" + ResultType() + ")}";
		// The logical view keeps the sort node even when toSort is false, because the query asked
		// for an order.
		if (BDConnect.mostraAlberoLogico()) {
			LTree nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03c4 </font>", testoOut);
			LTree figlio = input().toDisplay();
			figlio.makeChildOf(nodo);
			return nodo;
		}
		// The physical view drops the node when no sort is done and shows the input in its place.
		if (!toSort) return input().toDisplay();
		testoOut += "\nOrder       : ";
		for (int i = 0; i < phyProps().order.size(); i++)
			testoOut += (i == 0 ? "" : ", ") + ((StringTris) phyProps().order.elementAt(i)).first() + " "
					+ ((StringTris) phyProps().order.elementAt(i)).second();
		// Sorting does not change the count, so the number of records comes from the logical
		// properties.
		testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
		testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
		LTree nodo = new LTree("OrderBy", testoOut);
		LTree figlio = input().toDisplay();
		figlio.makeChildOf(nodo);
		return nodo;
	}
}
