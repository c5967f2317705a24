/*
 * Subtracts the right child's rows from the left child's rows as a PhyOp_Except node in the
 * physical tree editor. It reuses the PhysicalNodeUnion base but keeps its own operator. Its cost
 * is the sum of both children's costs, and its row estimate is the left estimate minus half the
 * right one, never below zero.
 */
package mivalia;

import java.awt.Font;
import java.util.Vector;

import value.physicalOperators.PhyOp_Except;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PhysicalNodeExcept extends PhysicalNodeUnion {
	private static final long serialVersionUID = -1072294725137585937L;
	private transient PhyOp_Except physop;

	public PhysicalNodeExcept(Font treeFont, PhysicalTreeEditor _dialog) {
		super(treeFont, _dialog);
		arity = 2;
	}

	public void createPhysicalOp() throws Exception {
		Vector jtrees = new Vector();

		// Both operands are required; without them physop is left unchanged.
		if (left == null || right == null)
			return;

		// Order matters: the left child is the operand whose rows are kept, and the right child is
		// the operand being removed.
		PhysicalOperator operandI = right.getPhysicalOp();
		PhysicalOperator operandE = left.getPhysicalOp();
		MyPrintWriter output = new MyPrintWriter();

		physop = new PhyOp_Except(operandE,operandI,output);
	}
	
	public PhysicalOperator getPhysicalOp(){
		return physop;
	}

	public String typeToString() {
		return "<html><b>Except</b>";
	}

	public String typeToStringSimple() {
		return "Except ";
	}

	public double AccessCost() {
		// Both children are dereferenced here and in Erec, so these estimates need both of them
		// attached.
		double CE=left.AccessCost();
		double CI=right.AccessCost();
		return CE+CI;
	}
	
	public double Erec(){
		double ErecE=left.Erec();
		double ErecI=right.Erec();
		// For example, E = 100 and I = 60 give 70, while I = 300 clamps to 0.
		return Math.max(0, ErecE-(ErecI/2));
	}
	
	public String ErecEstimateFormula() {
		return "Erec(Oe) - Erec(Oi)/2 = ";
	}
	
	public String AccessCostEstimateFormula() {
		return "C(Oe) + C(Oi) = ";
	}
	
	@Override
	public int NPag() {
		int nPag=0;
		int SizeResultRecord=SizeOfResultType(this.ResultAttributesType);
		// Uses the same page formula as the other nodes: ceil(record size * Erec / 486).
		nPag=(int) Math.ceil( ((SizeResultRecord*Erec())/486) );
		return nPag;
	}

}
