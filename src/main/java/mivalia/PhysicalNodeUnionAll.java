/*
 * Union variant that keeps duplicates, so its record estimate is the sum of both inputs rather
 * than Union's max-plus-half-min. It inherits Union's compatibility check in updateMenu, its
 * access cost, and NPag. NPag calls Erec and so picks up this summed estimate. It holds its own
 * physop, built the same way as Union's with the right child's operator first.
 */
package mivalia;

import java.awt.Font;
import java.util.Vector;

import value.physicalOperators.PhyOp_UnionAll;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * PhyTree Node corresponding to a PhysicalNodeUnionAll operation
 */

public class PhysicalNodeUnionAll extends PhysicalNodeUnion {

    private static final long serialVersionUID = -5612604490345744075L;

    /**
     * Shadows Union's physop; because getPhysicalOp is overridden too, callers see this field.
     */
    private transient PhyOp_UnionAll physop;

    public PhysicalNodeUnionAll(final Font treeFont, final PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
    }

    /**
     *
     * This method return the physicalOperator of the node.
     *
     * @return the physicalOperator of the node.
     */
    @Override
    public PhysicalOperator getPhysicalOp() {
        return this.physop;
    }

    @Override
    public void createPhysicalOp() throws Exception {
        @SuppressWarnings("unused")
        final Vector attr = new Vector();
        if ((this.left != null) && (this.right != null)) {
            final PhysicalOperator operandI = this.left.getPhysicalOp();
            final PhysicalOperator operandE = this.right.getPhysicalOp();

            final MyPrintWriter output = new MyPrintWriter(); // result, not returned.

            this.physop = new PhyOp_UnionAll(operandE, operandI, output);
        } // if
        else {
            return;
        }

    }

    @Override
    public String typeToString() {
        return "<html><b>UnionAll</b>";
    }

    @Override
    public double Erec() {
        final double ErecE = this.left.Erec();
        final double ErecI = this.right.Erec();
        // For example, inputs of 100 and 40 records give 140.
        return ErecE + ErecI;
    }

    @Override
    public String ErecEstimateFormula() {
        return "Erec(Oe) + " + "Erec(Oi) = ";
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "C(Oe) + C(Oi) = ";
    }

    @Override
    public String typeToStringSimple() {
        return "UnionAll ";
    }
}
