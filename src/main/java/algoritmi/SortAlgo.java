package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;

import java.util.Vector;

import operatori.Operator;

import opt.SearchStrategy;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;

import value.physicalOperators.PhyOp_Sort;
import value.physicalOperators.PhyOp_SortScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Rafforzatore dell'ordinamento: ordina il suo input secondo l'ordinamento richiesto
 * (merge join, distinct, group by). Una relazione memorizzata viene ordinata da
 * PhyOp_SortScan, qualsiasi altro input da PhyOp_Sort.
 */
public class SortAlgo extends UnaryAlgorithm {

	// StringTris (attributo, criterio, tabella)
	public Vector order = new Vector(0, 1);
	// struttura chiave (ProprietaAttributo) richiesta insieme all'ordinamento (distinct)
	public Vector StrutturaChiave = new Vector(0, 1);
	/**
	 * This is true only on sorts made by generatePlanToPlan; clone carries it over.
	 */
	private boolean isEnforcer = false;

	public SortAlgo(SearchStrategy opt) {
		this.opt = opt;
	}

	public PhysicProp makePhysicProp() throws Exception {
		return new PhysicProp(this);
	}

	public Object clone() {
		SortAlgo newSort = new SortAlgo(opt);
		// The clone shares the order and StrutturaChiave vectors with this one.
		newSort.order = order;
		newSort.StrutturaChiave = StrutturaChiave;
		newSort.isEnforcer = isEnforcer;
		return newSort;
	}

	public boolean isEnforcer() {
		return isEnforcer;
	}

	/**
	 * Un sort sopra physic quando questo non ha gia' l'ordinamento richiesto.
	 * Il sort ha lo stesso nodo logico del suo input: ne ha la cardinalita'.
	 */
	public Vector generatePlanToPlan(Operator logic, Algorithm physic, PhysicProp required) throws Exception {
		Vector algos = new Vector(0, 1);
		// No sort is added when nothing is required or physic is already ordered that way; the
		// empty vector then means no alternative.
		if (required.order.size() == 0 ||
				Misc.isOrdered(required.order, physic.phyProps().order, logic.rifTable()))
			return algos;
		SortAlgo newSort = new SortAlgo(opt);
		// The elements are copied into the new sort's own vector, so later changes to
		// required.order do not reach it; StrutturaChiave is shared instead.
		for (int i = 0; i < required.order.size(); i++)
			newSort.order.addElement(required.order.elementAt(i));
		newSort.StrutturaChiave = required.StrutturaChiave;
		newSort.isEnforcer = true;
		// The sort is bound to physic's logical node, so its logicProps give the input's
		// cardinality.
		newSort.bindToTree(physic.logicNode(), physic);
		newSort.bindPhysicProp();
		algos.addElement(newSort);
		return algos;
	}

	public String toString() {
		// This guard lets toString be called before the physical properties or the input are
		// bound.
		if (phyProps() == null || figli.length <= 0) return "Sort 0";
		return "Sort " + phyProps().costo + " " + order + " {" + input() + "}";
	}

	public String sdeb0() {
		return "SortAlgo";
	}

	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
		MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
		// A scanned relation is sorted straight from its first table, and the scan's own operator
		// is not built.
		if (input() instanceof TableScanAlgo)
			return new PhyOp_SortScan((StringPair) input().logicProps().tables.elementAt(0), order, output);
		// A null key structure means plain ordering, with no duplicate grouping.
		return new PhyOp_Sort(input().generatePhysicalOperatorTree(param), order, null, output);
	}

	/**
	 * Variante usata sotto il Distinct: la chiave e' la struttura chiave della distinct
	 * (posizioni nel record dell'input), cosi' i duplicati risultano adiacenti.
	 */
	public PhysicalOperator myGeneratePhysicalOperatorTree(Vector param) throws DeadlockException {
		MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
		return new PhyOp_Sort(input().generatePhysicalOperatorTree(param), order, StrutturaChiave, output);
	}

	public String toWindow(int dist) {
		String testoOut = "";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) SB.append(" ");
		String spazi = SB.toString();
		testoOut += "\n" + spazi + "Sort(";
		// "Sort(" is 5 characters, so the input lines up after the parenthesis.
		testoOut += input().toWindow(dist + 5);
		testoOut += "\n" + spazi + "     {" + ordine() + "}";
		testoOut += "\n" + spazi + "    )";
		return testoOut;
	}

	private String ordine() {
		String testo = "";
		for (int i = 0; i < order.size(); i++)
			testo += (i == 0 ? "" : ", ") + ((StringPair) order.elementAt(i)).first() + " "
					+ ((StringPair) order.elementAt(i)).second();
		return testo;
	}

	public String ResultType() {
		return input().ResultType();
	}

	/**
	 * Nell'albero logico il sort non compare: si mostra il suo input.
	 */
	public LTree toDisplay() {
		// In logical mode no sort node appears, so order, cardinality and cost are not shown.
		if (BDConnect.mostraAlberoLogico()) return input().toDisplay();
		String testoOut = "Operator    : Sort";
		testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
		testoOut += "\nOrder       : " + (order.size() > 0 ? ordine() : "none");
		testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
		testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
		LTree nodo = new LTree("Sort", testoOut);
		LTree figlio = input().toDisplay();
		figlio.makeChildOf(nodo);
		return nodo;
	}
}
