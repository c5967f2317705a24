/*
 * Base class for two-input relational operators: it pairs a plan node with other trees and yields
 * one bound copy of the operator for each accepted pairing, trying both input orders. compose
 * walks the leaf nodes of the node's search strategy and hands each one to findOpsToCompose.
 * findOpsToCompose asks applyOp which operators fit each order and binds every result to the pair.
 * A node that gets used as an input has its isCompleteQuery flag cleared. The method then recurses
 * over the second node's other trees.
 */
package operatori;

import java.util.Vector;

import opt.OptimizerOptions;

/**
 * Operatore relazionale binario
 */
public abstract class BinaryOperator extends Operator {

	public int arity() {
		return 2;
	}

	/**
	 * The default rule accepts any pair: it ignores both inputs and returns exactly one clone.
	 * With this rule, findOpsToCompose binds one new operator for each input order.
	 */
	public Vector applyOp(Operator letfLogic, Operator rightLogic) throws Exception {
		// utilizza l'operatore corrente come terminal
		Vector ops = new Vector(0, 1);
		ops.addElement((BinaryOperator) clone());// aggiunge un nodo logico terminal
		return ops;
	}

	public Vector compose(Operator node) throws Exception {

		Vector newLogicTrees = new Vector(0, 1);
		// The leaves come from the search strategy of the given node, not from this operator's own
		// opt.
		Vector leafs = node.opt.leafNodes();

		for (int i = 0; i < leafs.size(); i++) {

			Operator nodeToCompose = (Operator) leafs.elementAt(i);
			Vector nLT = findOpsToCompose(node, nodeToCompose);

			for (int j = 0; j < nLT.size(); j++)
				newLogicTrees.addElement(nLT.elementAt(j));
		}
		return newLogicTrees;
	}

	public Vector findOpsToCompose(Operator first, Operator second) throws Exception {

		Vector newLogicTree = new Vector();

		Vector ops = applyOp(first, second);

		// The diagnostic output runs only when OptimizerOptions.DEBUG is set. It does not change
		// the result.
		if (OptimizerOptions.DEBUG) {
			if (ops.size() > 0) {
				System.out.println("==compose " + name() + "==" + first + " - "
						+ second);

				for (int i = 0; i < ops.size(); i++)
					System.out.println("modo di applicare " + name() + " " + i
							+ " " + ((Operator) ops.elementAt(i)).name());
			} else
				System.out.println("==compose " + name()
						+ "== >>nessun modo di applicare a " + first + " "
						+ second + "<<");
		}

		// il primo nodo non e' piu' una query completa
		if (ops.size() > 0)
			first.isCompleteQuery = false;

		// Each candidate is a separate clone, bound with first as the left input and second as the
		// right. The argument order of bindToTree sets which side each node takes.
		for (int j = 0; j < ops.size(); j++) {
			BinaryOperator newOp = (BinaryOperator) ops.elementAt(j);
			newOp.bindToTree(first, second);
			newLogicTree.addElement(newOp);
		}

		// applica lo stesso operatore al secondo nodo
		ops = applyOp(second, first);

		if (OptimizerOptions.DEBUG) {
			if (ops.size() > 0) {
				System.out.println("==compose " + name() + "==" + second + " "
						+ first);

				for (int i = 0; i < ops.size(); i++)
					System.out.println("modo di applicare " + name() + " " + i
							+ " " + ((Operator) ops.elementAt(i)).name());
			} else
				System.out.println("==compose " + name()
						+ "== >>nessun modo di applicare a " + second + " "
						+ first + "<<");
		}

		// il secondo nodo non e' piu' una query completa
		if (ops.size() > 0)
			second.isCompleteQuery = false;

		// Same binding with the inputs swapped. An operator whose applyOp checks order can
		// therefore accept one orientation and reject the other.
		for (int j = 0; j < ops.size(); j++) {
			BinaryOperator newOp = (BinaryOperator) ops.elementAt(j);
			newOp.bindToTree(second, first);
			newLogicTree.addElement(newOp);
		}

		// second's other trees widen the search: first is paired with each of them by a recursive
		// call.
		Vector list = second.otherTree();

		// compone il primo nodo con gli altri alberi del secondo
		for (int j = 0; j < list.size(); j++) {
			Operator inputNode = (Operator) list.elementAt(j);
			// Skipping first keeps a node from being composed with itself.
			if (inputNode != first) {
				Vector nLT = findOpsToCompose(first, inputNode);
				for (int h = 0; h < nLT.size(); h++)
					newLogicTree.addElement(nLT.elementAt(h));
			}
		}

		return newLogicTree;
	}
}
