package algoritmi;

import java.util.Vector;

import operatori.Operator;

/**
 * Algoritmo con un solo input (Filter, Project, Distinct, GroupBy, Sort, ...).
 */
public abstract class UnaryAlgorithm extends Algorithm {

	public int arity() {
		return 1;
	}

	public Vector applyAlg(Operator logic, Algorithm[] inputs) throws Exception {
		// Only inputs[0] is used, since the arity is 1.
		return applyAlg(logic, inputs[0]);
	}

	/**
	 * Di default un clone dell'algoritmo, applicabile sopra qualsiasi input.
	 */
	public Vector applyAlg(Operator logic, Algorithm input) throws Exception {
		// The default ignores both logic and input.
		Vector algos = new Vector(1, 1);
		algos.addElement(clone());
		return algos;
	}

	public boolean appliable(Operator logic, Algorithm[] inputs) throws Exception {
		return appliable(logic, inputs[0]);
	}

	public boolean appliable(Operator logic, Algorithm input) throws Exception {
		// By default the algorithm can always be applied; subclasses narrow this.
		return true;
	}
}
