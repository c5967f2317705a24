/*
 * Plan node for DELETE that has no input plans of its own. At execution it always builds a scan of
 * the whole table tabName, fed into a delete operator that receives the condition unchanged. The
 * condition decides only how the plan is drawn: an extra Filter level sits between Delete and
 * TableScan unless the condition is a NullConst. No physical properties are computed, so the node
 * carries no cost or order.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.LTree;
import meldaLio.StringPair;

import value.physicalOperators.PhyOp_Delete;
import value.physicalOperators.PhyOp_TableScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Plan for a DELETE statement: a scan of the whole table feeding the delete operator.
 */
public class DeleteAlgo extends UnaryAlgorithm {

	String tabName;
	Expression condition;

	public DeleteAlgo(String tabName, Expression condition) {
		this.tabName = tabName;
		this.condition = condition;
	}

	/**
	 * phyProps stays null after bindPhysicProp, so sdeb prints the cost of this node as "?".
	 */
	public PhysicProp makePhysicProp() throws Exception {
		return null;
	}

	public String toString() {
		return "Delete  {" + tabName + "\n" + condition + "}";
	}

	public String sdeb0(){
		return "DeleteAlgo" + (condition!=null && condition instanceof NullConst ? ("["+condition.toString()+"]") : "")+" "+ tabName;
	}

	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
		MyPrintWriter output = (MyPrintWriter)param.elementAt(0);
		// The scan reads every row of the table in mode "f". The condition is applied inside
		// PhyOp_Delete, not by a separate filter operator.
		PhysicalOperator opPhysical = new PhyOp_TableScan(new StringPair(tabName, null), "f", output);
		return new PhyOp_Delete(opPhysical, tabName, condition, output);
	}

	/**
	 * The clone shares the same condition object rather than a copy of it.
	 */
	public Object clone() {
		return new DeleteAlgo(tabName, condition);
	}

	public String toWindow(int dist){
		String testoOut = "";
		StringBuffer SB = new StringBuffer();
		// Each line is indented by dist spaces. The fixed padding after that lines nested lines up
		// under the opening parenthesis of the level above, e.g. 7 spaces under "Delete(".
		for(int x = 0; x < dist; x++) SB.append(" ");
		String spazi = SB.toString();
		testoOut += "\n" + spazi + "Delete(";
		if (!(condition instanceof NullConst)) {
			testoOut += "\n" + spazi + "       Filter(";
			testoOut += "\n" + spazi + "              TableScan(";
			testoOut += "\n" + spazi + "                        " + tabName;
			testoOut += "\n" + spazi + "                       )";
			testoOut += "\n" + spazi + "              " + condition.toWindow(dist + 14);
			testoOut += "\n" + spazi + "             )";
		}
		else {
			testoOut += "\n" + spazi + "       TableScan(";
			testoOut += "\n" + spazi + "                 " + tabName;
			testoOut += "\n" + spazi + "                )";
		}
		testoOut += "\n" + spazi + "      )";
		return testoOut;
	}

	/**
	 * Delete over Filter over TableScan, or Delete over TableScan without a condition.
	 */
	public LTree toDisplay() {
		String output = "";
		LTree figlio = null;
		if (!(condition instanceof NullConst)) {
			output = "Operator  : TableScan";
			output += "\nTable     : " + tabName;
			LTree figlioFiglio = new LTree("TableScan", output);
			output = "Operator  : Filter";
			output += "\nCondition : " + condition.toWindow(12);
			figlio = new LTree("Filter", output);
			figlioFiglio.makeChildOf(figlio);
		}
		else {
			output = "Operator : TableScan";
			output += "\nTable    : " + tabName;
			figlio = new LTree("TableScan", output);
		}
		LTree nodo = new LTree("Delete", "Operator : Delete");
		figlio.makeChildOf(nodo);
		return nodo;
	}
}
