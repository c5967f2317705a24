/*
 * Enforcer that gives a single-table input the index property the optimizer requires.
 * generatePlanToPlan builds one already bound and costed node above the input plan, taking its
 * index condition either from the auxiliary condition of the required properties (inner side of an
 * IndexNestedLoop) or from the part of the selection condition usable on the index. At execution
 * the input plan only names the relation. scan() chooses between the sequential operators for
 * clustered indexes and the rid-based ones, in both the plain generator and the nested-loop
 * generator. The nested-loop flag also hides the condition in the text and display, since the join
 * shows it.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.util.Vector;

import operatori.Operator;

import opt.OptimizerOptions;
import opt.SearchStrategy;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;

import value.physicalOperators.PhyOp_IndexFilter;
import value.physicalOperators.PhyOp_IndexFilterNL;
import value.physicalOperators.PhyOp_IndexFilterScan;
import value.physicalOperators.PhyOp_IndexFilterScanNL;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Selezione attraverso un indice (rafforzatore): legge dall'indice i rid dei record che
 * soddisfano la condizione sull'indice e poi i record dalla relazione del suo input.
 * Con un indice clusterizzato (e IndexFilterScanAvailable) la lettura e' sequenziale.
 */
public class IndexFilterAlgo extends Algorithm {

	/**
	 * Index name, used with GC_SYSINDEXS to find its table and whether it is clustered.
	 */
	public String index = null;
	public Expression condition = null;
	/**
	 * Any value other than "f" is shown as "backwards". generatePlanToPlan always sets "f".
	 */
	public String mod = "f";
	private boolean isEnforcer = false;
	// vero quando la condizione e' quella ausiliaria dell'IndexNestedLoop
	private boolean forIndexNestedLoop = false;
	/**
	 * Estimated number of records returned, used only in the physical display. It stays 0 when the
	 * estimate throws.
	 */
	double cardinality = 0;

	public IndexFilterAlgo(SearchStrategy opt) {
		this.opt = opt;
	}

	public PhysicProp makePhysicProp() throws Exception {
		return new PhysicProp(this);
	}

	/**
	 * Copies only the settings. Logic node, children and physical properties are left unset, so
	 * the clone must be bound again.
	 */
	public Object clone() {
		IndexFilterAlgo newAlgo = new IndexFilterAlgo(opt);
		newAlgo.index = index;
		newAlgo.condition = condition;
		newAlgo.mod = mod;
		newAlgo.isEnforcer = isEnforcer;
		newAlgo.forIndexNestedLoop = forIndexNestedLoop;
		newAlgo.cardinality = cardinality;
		return newAlgo;
	}

	/**
	 * Un piano sopra physic con l'indice richiesto. La condizione e' quella ausiliaria delle
	 * proprieta' richieste (IndexNestedLoop) oppure la parte della condizione della selezione
	 * che si puo' aprire sull'indice; senza condizione sull'indice nessun piano.
	 */
	public Vector generatePlanToPlan(Operator logic, Algorithm physic, PhysicProp physicProp) throws Exception {
		Vector algos = new Vector(0, 1);
		// A requirement without an index, such as an order alone, yields no plan here.
		if (physicProp.index == null) return algos;
		StringPair relation = (StringPair) physic.logicProps().tables.elementAt(0);
		// Only an input over exactly one table, the one the index is defined on, qualifies. For
		// example, an input over a join of two tables yields nothing.
		if (physic.logicProps().tables.size() > 1 ||
				!GC_SYSINDEXS.getTabName(physicProp.index).equals(relation.first()))
			return algos;

		IndexFilterAlgo newAlgo = new IndexFilterAlgo(opt);
		Expression theCondition = physicProp.auxCondition;
		if (theCondition == null) {
			// No auxiliary condition, so the conjuncts of the selection that the index can answer
			// are taken. A NullConst result means there are none, and no plan is made.
			theCondition = Misc.selectConditionIndex(physic.logicProps().tables, logic.logicProps().condition,
																							 physicProp.index, logic.rifTable());
			if (theCondition instanceof NullConst) return algos;
		}
		else newAlgo.forIndexNestedLoop = true;

		// Reaching here from the else branch means the condition came from an IndexNestedLoop,
		// which forIndexNestedLoop records.
		newAlgo.index = physicProp.index;
		newAlgo.condition = theCondition;
		newAlgo.mod = "f";
		newAlgo.isEnforcer = true;
		try {
			// Records estimate = ceil(selectivity * records of the table). Example: selectivity
			// 0.02 over 1000 records gives 20. A failing estimate is ignored and leaves
			// cardinality at 0.
			newAlgo.cardinality = Math.ceil(theCondition.selectivity(logic.rifTable()) * GC_SYSTABLE.getEreg(relation.first()));
		}
		catch (Exception e) {}
		// Binding to logic before returning gives the node a logic node and properties, so
		// makePhysicNode neither rebinds it to the input's logic node nor recomputes its cost.
		newAlgo.bindToTree(logic, physic);
		newAlgo.bindPhysicProp();
		algos.addElement(newAlgo);
		return algos;
	}

	public boolean isEnforcer() {
		return isEnforcer;
	}

	/**
	 * Valid only after binding, since it reads the first table of the bound input.
	 */
	private StringPair relation() {
		return (StringPair) input().logicProps().tables.elementAt(0);
	}

	// sequenziale sulla relazione quando l'indice e' clusterizzato (come nel costo)
	private boolean scan() throws DeadlockException {
		return GC_SYSINDEXS.isClustered(index) && OptimizerOptions.IndexFilterScanAvailable;
	}

	/**
	 * The input's own operator tree is never generated: the index operator reads the relation
	 * itself.
	 */
	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
		MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
		if (scan())
			return new PhyOp_IndexFilterScan(relation(), index, mod, condition, output);
		return new PhyOp_IndexFilter(relation(), index, mod, condition, output);
	}

	/**
	 * Variante per l'interno di un IndexNestedLoop: l'operatore viene riaperto (reset) con la
	 * condizione di join per ogni record esterno.
	 */
	public PhysicalOperator myGeneratePhysicalOperatorTree(Vector param) throws DeadlockException {
		MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
		if (scan())
			return new PhyOp_IndexFilterScanNL(relation(), index, mod, condition, output);
		return new PhyOp_IndexFilterNL(relation(), index, mod, condition, output);
	}

	public String toString() {
		if (phyProps() == null) return "IndexFilterAlgo";
		return "IndexFilterAlgo " + phyProps().costo + " " + index + " {" + input() + "}";
	}

	public String sdeb0() {
		return "IndexFilterAlgo" + ((index != null) ? index : "");
	}

	public String toWindow(int dist) {
		String testoOut = "";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) SB.append(" ");
		String spazi = SB.toString();
		testoOut += "\n" + spazi + "IndexFilter(";
		testoOut += "\n" + spazi + "            " + relation();
		testoOut += "\n" + spazi + "            " + index;
		if (!forIndexNestedLoop)
			testoOut += "\n" + spazi + "            " + condition;
		if (!mod.equals("f"))
			testoOut += "\n" + spazi + "            " + "backwards";
		testoOut += "\n" + spazi + "           )";
		return testoOut;
	}

	public String ResultType() {
		return input().ResultType();
	}

	/**
	 * Vista fisica: un nodo IndexFilter. Vista logica: la selezione sopra la relazione
	 * (nell'IndexNestedLoop la condizione e' quella del join, mostrata dal join stesso).
	 */
	public LTree toDisplay() {
		String testoOut = "";
		StringPair SP = relation();
		if (BDConnect.mostraAlberoLogico()) {
			if (forIndexNestedLoop) return input().toDisplay();
			String ChiaveRel = "";
			// An empty key definition, including one left by a failing lookup, makes the result
			// type print with double braces; a primary key gives single braces.
			try {
				ChiaveRel = GC_SYSKEYS.getPkDef(SP.first());
			}
			catch (Exception e) {}
			testoOut = "Operator    : Filter";
			if (ChiaveRel.equals("")) testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
			else testoOut += "\nResult Type : {(" + ResultType() + ")}";
			testoOut += "\nCondition   : " + condition.toWindow(14);
			LTree nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03C3 </font>", testoOut);
			LTree figlio = input().toDisplay();
			figlio.makeChildOf(nodo);
			return nodo;
		}
		testoOut = "Operator    : " + (forIndexNestedLoop ? "IndexFilter (inner)" : "IndexFilter");
		testoOut += "\nTable       : " + SP;
		testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
		testoOut += "\nIndex       : " + index;
		try {
			if (scan()) testoOut += " (clustered)";
		}
		catch (DeadlockException e) {}
		if (!forIndexNestedLoop)
			testoOut += "\nCondition   : " + condition.toWindow(14);
		if (!mod.equals("f")) testoOut += "\nScan mode   : backwards";
		testoOut += "\nOrder       : ";
		if (phyProps().order.size() != 0) {
			for (int i = 0; i < phyProps().order.size(); i++)
				testoOut += (i == 0 ? "" : ", ") + ((StringPair) phyProps().order.elementAt(i)).first() + " "
						+ ((StringPair) phyProps().order.elementAt(i)).second();
		}
		else testoOut += "none";
		// The estimate is truncated to an int for display.
		testoOut += "\nCardinality : " + (int) cardinality + " Records";
		testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
		return new LTree("IndexFilter", testoOut);
	}
}
