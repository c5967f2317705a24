package algoritmi;

import GestConc.DeadlockException;

import Utility.K;

import java.util.Vector;

import operatori.LogicProp;
import operatori.Operator;

import opt.OptUtility;
import opt.SearchStrategy;

import phrase.Expression;

import meldaLio.HashTable;
import meldaLio.LTree;
import meldaLio.LTreeWindow;
import meldaLio.Misc;

import value.physicalOperators.PhysicalOperator;

/**
 * Nodo del piano fisico: un modo di eseguire il nodo logico a cui e' legato (logicNode).
 * I figli sono i piani fisici degli input; le proprieta' fisiche (costo, ordinamento)
 * sono calcolate da makePhysicProp al momento del legame.
 * L'ottimizzatore crea i nodi con makePhysicNode e li pota con la tabella hash della strategia.
 */
public abstract class Algorithm {

	public SearchStrategy opt;

	// per ogni input: i prototipi degli algoritmi (rafforzatori) capaci di dare all'input
	// le proprieta' fisiche richieste da propsRequired
	public Vector[] enforcers = new Vector[0];

	public Algorithm[] figli = new Algorithm[0];

	Expression FilterConditionOpDestro;

	private Operator logicNode = null;
	private PhysicProp phyProp = null;

	// numero di piani superstiti che usano questo nodo come input
	private int padri = 0;
	// nodo potato ma conservato perche' ancora usato da qualche piano
	private boolean subOttimo = false;


	// ********** FIGLI

	public void initFigli(int i) {
		figli = new Algorithm[i];
	}

	public void setLeftFiglio(Algorithm node) {
		figli[0] = node;
	}

	public void setRightFiglio(Algorithm node) {
		figli[1] = node;
	}

	/**
	 * Un input che non c'e' vale null (per esempio input() di una scansione).
	 */
	public Algorithm input(int n) {
		if (figli == null || n >= figli.length) return null;
		return figli[n];
	}

	public Algorithm input() {
		return input(0);
	}

	public Algorithm leftInput() {
		return input(0);
	}

	public Algorithm rightInput() {
		return input(1);
	}

	public int arity() {
		return 0;
	}


	// ********** LEGAME AL NODO LOGICO E PROPRIETA'

	public Operator logicNode() {
		return logicNode;
	}

	public LogicProp logicProps() {
		if (logicNode == null) return null;
		return logicNode.logicProps();
	}

	public PhysicProp phyProps() {
		return phyProp;
	}

	/**
	 * The array is kept, not copied: later changes by the caller show up in figli.
	 */
	public void bindToTree(Operator logic, Algorithm[] inputs) {
		logicNode = logic;
		figli = inputs;
	}

	public void bindToTree(Operator logic, Algorithm input) {
		logicNode = logic;
		initFigli(1);
		setLeftFiglio(input);
	}

	public void bindToTree(Operator logic, Algorithm left, Algorithm right) {
		logicNode = logic;
		initFigli(2);
		setLeftFiglio(left);
		setRightFiglio(right);
	}

	/**
	 * Call after the node is bound to its logic node and inputs, as makePhysicNode does.
	 */
	public void bindPhysicProp() throws Exception {
		phyProp = makePhysicProp();
	}

	public abstract PhysicProp makePhysicProp() throws Exception;

	/**
	 * Requires bindPhysicProp to have run with a non-null result.
	 */
	public boolean isInteresting() {
		return phyProps().isInteresting();
	}

	public boolean isSubOptimal() {
		return subOttimo;
	}

	public boolean isEnforcer() {
		return false;
	}

	public HashTable hashTable() {
		return opt.hashTable;
	}


	// ********** ESPANSIONE

	/**
	 * Di default l'algoritmo si applica una volta sola: un suo clone.
	 */
	public Vector applyAlg(Operator logic, Algorithm[] inputs) throws Exception {
		Vector algos = new Vector(1, 1);
		algos.addElement(clone());
		return algos;
	}

	/**
	 * Proprieta' fisiche che l'input i deve avere; null se nessuna.
	 */
	public PhysicProp propsRequired(Operator logic, Algorithm[] inputs, int i) throws Exception {
		return null;
	}

	public boolean appliable(Operator logic, Algorithm[] inputs) throws Exception {
		return true;
	}

	/**
	 * Usato dai rafforzatori: i piani costruiti sopra (o al posto di) physic che hanno le
	 * proprieta' required. Di default nessuno.
	 */
	public Vector generatePlanToPlan(Operator logic, Algorithm physic, PhysicProp required) throws Exception {
		return new Vector(0, 1);
	}

	/**
	 * Crea i nodi fisici che realizzano il nodo logico con questo algoritmo:
	 * per ogni combinazione dei piani degli input l'algoritmo propone le sue varianti (applyAlg);
	 * per ogni variante e ogni input si prende il piano dell'input se ha le proprieta' richieste,
	 * e i piani dei rafforzatori che gliele danno; le combinazioni accettate da appliable
	 * vengono legate all'albero, costate e aggiunte ai piani del nodo logico.
	 */
	public Vector makePhysicNode(Operator logic) throws Exception {
		Vector nuoviNodi = new Vector(0, 1);
		int n = logic.arity();

		Vector combinazioni = new Vector(0, 1);
		// Starting from one empty array gives a leaf (arity 0) exactly one combination; an input
		// with no plans yields none.
		combinazioni.addElement(new Algorithm[0]);
		for (int k = 0; k < n; k++) {
			// Two inputs with 3 and 2 plans give 6 combinations.
			combinazioni = estendi(combinazioni, logic.input(k).plans());
		}

		for (int c = 0; c < combinazioni.size(); c++) {
			Algorithm[] inputs = (Algorithm[]) combinazioni.elementAt(c);
			Vector alts = applyAlg(logic, inputs);
			for (int a = 0; a < alts.size(); a++) {
				Algorithm alt = (Algorithm) alts.elementAt(a);

				// per ogni input i piani candidati
				Vector scelte = new Vector(0, 1);
				scelte.addElement(new Algorithm[0]);
				for (int i = 0; i < n; i++) {
					Vector candidati = new Vector(0, 1);
					PhysicProp req = alt.propsRequired(logic, inputs, i);
					// The input plan itself is a candidate only when nothing is required or it
					// already has the required properties.
					if (req == null || soddisfa(inputs[i], req, logic)) {
						candidati.addElement(inputs[i]);
					}
					// Enforcers are tried only for inputs that both require something and have an
					// enforcer list.
					if (req != null && i < alt.enforcers.length) {
						for (int e = 0; e < alt.enforcers[i].size(); e++) {
							Vector piani = ((Algorithm) alt.enforcers[i].elementAt(e)).generatePlanToPlan(logic, inputs[i], req);
							for (int p = 0; p < piani.size(); p++) {
								Algorithm piano = (Algorithm) piani.elementAt(p);
								if (piano.logicNode() == null) {
									// piano che sostituisce l'input: lo si lega al nodo logico dell'input
									piano.bindToTree(inputs[i].logicNode(), inputs[i]);
								}
								// Plans already costed by generatePlanToPlan, as in
								// IndexFilterAlgo, are not costed again.
								if (piano.phyProps() == null) piano.bindPhysicProp();
								candidati.addElement(piano);
							}
						}
					}
					// An input with no candidates empties scelte, so this variant produces no
					// node.
					scelte = estendi(scelte, candidati);
				}

				boolean primo = true;
				for (int s = 0; s < scelte.size(); s++) {
					Algorithm[] d = (Algorithm[]) scelte.elementAt(s);
					if (!alt.appliable(logic, d)) continue;
					// The first accepted combination reuses alt and later ones get a clone, so no
					// node object sits in two plans.
					Algorithm nodo = primo ? alt : (Algorithm) alt.clone();
					primo = false;
					for (int i = 0; i < n; i++) {
						// Inputs replaced by an enforcer plan are registered with this logic node,
						// where rilasciaFigli later removes them.
						if (d[i] != inputs[i]) logic.addEnforcedNode(d[i]);
					}
					if (n > 0)
						nodo.bindToTree(logic, d);
					else
						nodo.logicNode = logic; // le foglie tengono i figli che si sono date (ViewAlgo)
					nodo.bindPhysicProp();
					// padri counts the plans using each input; an enforcer's own children are
					// counted only on its first use, so sharing it does not inflate them.
					for (int i = 0; i < n; i++) {
						// un rafforzatore usato per la prima volta tiene a sua volta i propri figli
						if (d[i] != inputs[i] && d[i].padri == 0)
							for (int f = 0; f < d[i].figli.length; f++)
								if (d[i].figli[f] != null) d[i].figli[f].padri++;
						d[i].padri++;
					}
					logic.addPlan(nodo);
					nuoviNodi.addElement(nodo);
				}
			}
		}
		return nuoviNodi;
	}

	// prodotto cartesiano: ogni combinazione seguita da ogni elemento di elementi
	private static Vector estendi(Vector combinazioni, Vector elementi) {
		// {[a]} extended by {x, y} gives {[a,x], [a,y]}; an empty elementi gives an empty result.
		Vector nuove = new Vector(0, 1);
		for (int c = 0; c < combinazioni.size(); c++) {
			Algorithm[] vecchia = (Algorithm[]) combinazioni.elementAt(c);
			for (int e = 0; e < elementi.size(); e++) {
				Algorithm[] nuova = new Algorithm[vecchia.length + 1];
				System.arraycopy(vecchia, 0, nuova, 0, vecchia.length);
				nuova[vecchia.length] = (Algorithm) elementi.elementAt(e);
				nuove.addElement(nuova);
			}
		}
		return nuove;
	}

	// l'input ha gia' le proprieta' richieste: nessun indice o condizione, ordinamento compatibile
	private static boolean soddisfa(Algorithm input, PhysicProp req, Operator logic) {
		// An index or an auxiliary condition can only come from an enforcer, never from the input
		// as it is.
		if (req.index != null || req.auxCondition != null) return false;
		return Misc.isOrdered(req.order, input.phyProps().order, logic.rifTable());
	}


	// ********** POTATURA

	/**
	 * Toglie il nodo dai piani del suo nodo logico. Se qualche piano lo usa ancora
	 * resta come subottimo; altrimenti rilascia i suoi figli.
	 */
	public static void deleteNode(Algorithm node) {
		// Marked first: a node still used by some plan is kept as sub-optimal and its children are
		// not released.
		if (node.padri > 0) node.subOttimo = true;
		if (node.logicNode() != null) node.logicNode().deletePhysicNode(node);
		if (!node.subOttimo) rilasciaFigli(node);
	}

	// i figli non piu' usati da nessun piano: i rafforzatori escono dalla lista del nodo
	// logico, i subottimi vengono cancellati
	private static void rilasciaFigli(Algorithm node) {
		for (int i = 0; i < node.figli.length; i++) {
			Algorithm figlio = node.figli[i];
			if (figlio == null) continue;
			// A child still used by other plans is left untouched.
			figlio.padri--;
			if (figlio.padri > 0) continue;
			if (figlio.isEnforcer()) {
				// Enforcers were registered with the parent's logic node, so they are removed from
				// that list, not their own.
				if (node.logicNode() != null) node.logicNode().removeEnforcedNode(figlio);
				rilasciaFigli(figlio);
			} else if (figlio.subOttimo) {
				// A sub-optimal child with no users left is finally deleted; plain children stay
				// in their plan list.
				figlio.logicNode().deleteSubOptPhysicNode(figlio);
				figlio.subOttimo = false;
				rilasciaFigli(figlio);
			}
		}
	}


	// ********** VISUALIZZAZIONE E GENERAZIONE

	public String sdeb() {
		String res = " " + sdeb0() + " costo=" + (phyProps() != null ? "" + phyProps().costo : "?") + " (";
		for (int i = 0; i < figli.length; i++)
			if (figli[i] != null) res += figli[i].sdeb0() + ", ";
		return res + ")";
	}

	public abstract String sdeb0();

	public abstract Object clone();

	public abstract String toString();

	/**
	 * param.elementAt(0) e' il MyPrintWriter dei risultati.
	 */
	public abstract PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException;

	public abstract String toWindow(int dist);

	public String ResultType() {
		if (input() != null) return input().ResultType();
		return "";
	}

	public abstract LTree toDisplay();

	/**
	 * Testo del piano (toWindow) e finestra con l'albero del piano (toDisplay).
	 */
	public String toWindowLeo(long time, String query, String tipo) {
		String testoOut = "";
		testoOut += "\n__ EXECUTION PLAN __________ \n\n";
		testoOut = testoOut + "   Time = " + time + " ms " + OptUtility.showTime(time) + "\n";
		testoOut = testoOut + toWindow(3);
		testoOut = testoOut + "\n____________________\n";
		// The server opens no windows: its plan goes to the output only.
		if (K.server) return testoOut;
		LTree t = toDisplay();
		// A null or empty tipo opens the default window.
		if (tipo == null || tipo.equals(""))
			new LTreeWindow(t, query);
		else
			new LTreeWindow(t, query, tipo);
		return testoOut;
	}
}
