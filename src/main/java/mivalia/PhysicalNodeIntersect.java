/*
 * Intersection node with two inputs. createPhysicalOp builds a PhyOp_Intersect from the children's
 * operators once both exist; cost is the sum of the children's costs, and the record estimate is
 * half of the smaller child estimate.
 */
package mivalia;

import java.awt.Font;

import value.physicalOperators.PhyOp_Intersect;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Class for Intersect Physical Node
 * 
 */
public class PhysicalNodeIntersect extends PhysicalNodeUnion {

	/**
	 * serialVersionUID is generated to make the class for serialization
	 */
	private static final long serialVersionUID = -5275380369895367355L;
	/**
	 * Transient and null until createPhysicalOp finds both children present; getPhysicalOp returns
	 * this field.
	 */
	private transient PhyOp_Intersect physop;

	/**
	 * Creates a new PhysicalNodeIntersect object.
	 * 
	 * @param f Tree font
	 * @param _dialog The dialog
	 */
	public PhysicalNodeIntersect(Font f, PhysicalTreeEditor _dialog) {
		super(f, _dialog);

		arity = 2;
	}

	public void createPhysicalOp() throws Exception {
		// Without both children physop is left as it was.
		if ((this.left == null) || (this.right == null))
			return;

		PhysicalOperator operandI = this.left.getPhysicalOp();
		PhysicalOperator operandE = this.right.getPhysicalOp();

		MyPrintWriter output = new MyPrintWriter();
		// The right child's operator goes in the first argument and the left child's in the
		// second.
		physop = new PhyOp_Intersect(operandE, operandI, output);
	}

	public PhysicalOperator getPhysicalOp() {
		return (physop);
	}

	public String typeToString() {
		return "<html><b>Intersect</b>";
	}

	public String typeToStringSimple() {
		return "Intersect ";
	}

	public double AccessCost() {
		double CE = left.AccessCost(), CI = right.AccessCost();
		return CE + CI;
	}

	public double Erec() {
		double ErecE = left.Erec(), ErecI = right.Erec();
		// Example: child estimates 100 and 40 give min 40, halved to 20.
		return Math.min(ErecE, ErecI) / 2.0;
	}

	public String ErecEstimateFormula() {
		return "min{Erec(Oe), Erec(Oi)}/2 = ";
	}

	public String AccessCostEstimateFormula() {
		return "C(Oe) + C(Oi) = ";
	}

	public int NPag() {
		int nPag = 0;
		int SizeResultRecord = SizeOfResultType(ResultAttributesType);

		// Same page formula as the other nodes: 10-byte records and 20 estimated records give
		// ceil(200/486) = 1 page.
		nPag = (int) Math.ceil(SizeResultRecord * Erec() / 486.0);
		return nPag;
	}

}
