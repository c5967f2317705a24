package algoritmi;

import java.util.Vector;

import operatori.Operator;

/**
 * Algoritmo con due input: i join e le operazioni insiemistiche.
 */
public abstract class BinaryAlgorithm extends Algorithm {

	public BinaryAlgorithm() {
	}

	public int arity() {
		return 2;
	}

	public Vector applyAlg(Operator logic, Algorithm[] inputs) throws Exception {
		// inputs must hold at least two plans; only the first two are used.
		return applyAlg(logic, inputs[0], inputs[1]);
	}

	/**
	 * Di default un clone dell'algoritmo, applicabile a qualsiasi coppia di input.
	 */
	public Vector applyAlg(Operator logic, Algorithm left, Algorithm right) throws Exception {
		Vector algos = new Vector(1, 1);
		algos.addElement(clone());
		return algos;
	}

	public boolean appliable(Operator logic, Algorithm[] inputs) throws Exception {
		// Same split as applyAlg, for the check on each input combination.
		return appliable(logic, inputs[0], inputs[1]);
	}

	public boolean appliable(Operator logic, Algorithm left, Algorithm right) throws Exception {
		return true;
	}
}
