/*
 * Sorts the result of a set operation by the (attribute, criterion) pairs in attrOrd.
 * makePhysicProp takes the estimated row count from the input when it is a UnionAlgo,
 * UnionAllAlgo, IntersectAlgo or ExceptAlgo, and otherwise from the input's logical properties. It
 * sets the record length to one integer size per attribute of the input, then builds the
 * PhysicProp. Execution wraps the input's operator tree in a PhyOp_Sort keyed on attrOrd. The
 * other methods render the plan as indented text or as an LTree node whose content depends on
 * whether the logical tree is shown.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;

import java.util.Vector;

import meldaLio.KSQL;
import meldaLio.LTree;
import meldaLio.LTreeWindow;
import meldaLio.StringPair;

import value.physicalOperators.PhyOp_Sort;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * ORDER BY sul risultato di un'operazione insiemistica (Union, UnionAll, Intersect, Except):
 * il piano dell'operazione non ha nodo logico, quindi cardinalita' e lunghezza del record
 * vengono dall'algoritmo dell'operazione (un intero per attributo, come in LogicProp).
 */
public class OrderBySetAlgo extends UnaryAlgorithm {

	// StringPair (attributo, criterio)
	public Vector attrOrd = new Vector(0, 1);
	/**
	 * Estimated record length in bytes, filled by makePhysicProp.
	 */
	public double lenght = 0;
	/**
	 * Estimated cardinality, filled by makePhysicProp and shown by toDisplay truncated to an int.
	 */
	public double numTuples = 0;

	public OrderBySetAlgo(Algorithm input, Vector attrOrd) {
		initFigli(1);
		setLeftFiglio(input);
		// The Vector is kept by reference, so clone and the sort operator share the caller's list.
		this.attrOrd = attrOrd;
	}

	public PhysicProp makePhysicProp() throws Exception {
		Algorithm piano = input();
		// A set-operation input is checked for its own numTuples field first, because that plan
		// has no logical node to ask.
		if (piano instanceof UnionAlgo)
			numTuples = ((UnionAlgo) piano).numTuples;
		else if (piano instanceof UnionAllAlgo)
			numTuples = ((UnionAllAlgo) piano).numTuples;
		else if (piano instanceof IntersectAlgo)
			numTuples = ((IntersectAlgo) piano).numTuples;
		else if (piano instanceof ExceptAlgo)
			numTuples = ((ExceptAlgo) piano).numTuples;
		else
			numTuples = piano.logicProps().numTuples();
		// For example, an input with 3 attributes gives 3 * KSQL.INTEGER_SIZE.
		lenght = piano.phyProps().attributi.size() * KSQL.INTEGER_SIZE;
		return new PhysicProp(this);
	}

	public Object clone() {
		// The clone starts with numTuples and lenght at 0 until its own makePhysicProp runs.
		return new OrderBySetAlgo(input(), attrOrd);
	}

	public String toString() {
		return "OrderBySet " + attrOrd + " {" + input() + "}";
	}

	public String sdeb0() {
		return "OrderBySetAlgo";
	}

	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
		MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
		// The null key structure sorts on attrOrd alone, unlike SortAlgo's Distinct variant, which
		// passes StrutturaChiave.
		return new PhyOp_Sort(input().generatePhysicalOperatorTree(param), attrOrd, null, output);
	}

	private String ordine() {
		String testo = "";
		// Pairs (a, asc) and (b, desc) give "a asc, b desc"; an empty attrOrd gives "".
		for (int i = 0; i < attrOrd.size(); i++)
			testo += (i == 0 ? "" : ", ") + ((StringPair) attrOrd.elementAt(i)).first() + " "
					+ ((StringPair) attrOrd.elementAt(i)).second();
		return testo;
	}

	public String toWindow(int dist) {
		String testoOut = "";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) SB.append(" ");
		String spazi = SB.toString();
		testoOut += "\n" + spazi + "OrderBy(";
		// The child is indented 8 more, the length of "OrderBy(".
		testoOut += input().toWindow(dist + 8);
		testoOut += "\n" + spazi + "        {" + ordine() + "}";
		testoOut += "\n" + spazi + "       )";
		return testoOut;
	}

	public String ResultType() {
		return input().ResultType();
	}

	public String toWindowLeo(long time, String query, String tipo) {
		LTree t = toDisplay();
		if (!BDConnect.mostraAlberoLogico())
			new LTreeWindow(t, query, tipo);
		else
			new LTreeWindow(t, query, tipo, true);
		return "";
	}

	public LTree toDisplay() {
		String testoOut = "Operator    : Sort";
		testoOut += "\nAttributes  : " + ordine();
		testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
		LTree nodo;
		// The logical tree shows only the tau symbol, attributes and type; cardinality and cost
		// appear only in the physical tree.
		if (BDConnect.mostraAlberoLogico())
			nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03c4 </font>", testoOut);
		else {
			testoOut += "\nCardinality : " + (int) numTuples + " Records";
			testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
			nodo = new LTree("OrderBy", testoOut);
		}
		LTree figlio = input().toDisplay();
		figlio.makeChildOf(nodo);
		return nodo;
	}
}
