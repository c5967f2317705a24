/*
 * Plan tree node for a two-input set union. createPhysicalOp builds a PhyOp_Union from both
 * children's operators once both are attached. updateMenu checks union compatibility whenever a
 * subtree changes: equal attribute type lists and matching attribute suffixes. If they match, the
 * node takes the left child's attributes and notifies its parent; if not, it reports a type error
 * and clears them. The cost methods combine the children's estimates, so both children must be set
 * before they are called.
 */
package mivalia;

import java.awt.Font;
import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import meldaLio.Errors;

import value.physicalOperators.PhyOp_Union;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * PhyTree Node corresponding to a PhysicalNodeUnion operation
 */

public class PhysicalNodeUnion extends PhysicalTreeNode {

    private static final long serialVersionUID = -7021812416209841473L;

    /**
     * Transient and assigned only by createPhysicalOp, so it stays null until that runs with both
     * children present.
     */
    private transient PhyOp_Union physop;

    public PhysicalNodeUnion(final Font treeFont, final PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
        this.arity = 2;
    }

    @Override
    public void createPhysicalOp() throws Exception {
        @SuppressWarnings("unused")
        final Vector attr = new Vector();
        // With a child missing, the method returns and physop keeps its previous value.
        if ((this.left != null) && (this.right != null)) {
            final PhysicalOperator operandI = this.left.getPhysicalOp();
            final PhysicalOperator operandE = this.right.getPhysicalOp();

            final MyPrintWriter output = new MyPrintWriter(); // result, not returned.

            // The right child's operator is passed first and the left child's second.
            this.physop = new PhyOp_Union(operandE, operandI, output);
        } // if
        else {
            return;
        }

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
    public String typeToString() {
        return "<html><b>Union</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "Union ";
    }

    /**
     * This should be invoked from child's constructor and each time something
     * changes on a subtree
     */
    @Override
    public void updateMenu(final PhysicalTreeNode child) {
        // The parent chain is notified before this node rechecks its own state.
        super.updateMenu(child); // propagate to parents

        if (child == null) {
            return;
        }
        if ((this.left != null) && (this.right != null)) {
            LinkedList<String> sortedLeft = null;
            LinkedList<String> sortedRight = null;
            try {
                // Type lists for each side are compared with List.equals, so both order and length
                // matter.
                sortedLeft = Utility_2.getAttributeTypes(this.left.getAttributes(), this);
                sortedRight = Utility_2.getAttributeTypes(this.right.getAttributes(), this);
                Iterator<String> i = this.left.getAttributes().iterator();
                Iterator<String> j = this.right.getAttributes().iterator();
                // Each position's suffix is compared only up to the shorter list, so extra
                // attributes on one side are not detected here.
                boolean sameNames = true;
                while (i.hasNext() && sameNames && j.hasNext()) {
                    if (!Utility_2.suffix(i.next()).equals(Utility_2.suffix(j.next()))) {
                        sameNames = false;
                        break;
                    }
                }

                // Compatible inputs: the node exposes the left child's attributes and passes the
                // change up to its parent.
                if (sortedLeft.equals(sortedRight) && sameNames) {
                    this.attributes = this.left.getAttributes();
                    this.setText(this.typeToString());
                    this.setToolTipText(this.typeToString());
                    if (this.parent != null) {
                        this.parent.updateMenu(this);
                    }
                    return;
                }
                // Describes each side as {(suffix type, ...)}, with the right side in tipoInt and
                // the left side in tipoEst. If a type list has fewer entries than its attributes,
                // j.next throws and the fallback below is used.
                String tipoInt = "";
                String tipoEst = "";
                try {
                    tipoInt = "{(";
                    i = this.right.getAttributes().iterator();
                    j = sortedRight.iterator();
                    while (i.hasNext()) {
                        tipoInt += Utility_2.suffix(i.next()) + " " + j.next() + ", ";
                    }
                    tipoInt = tipoInt.substring(0, tipoInt.length() - 2) + ")}";
                    tipoEst = "{(";
                    i = this.left.getAttributes().iterator();
                    j = sortedLeft.iterator();
                    while (i.hasNext()) {
                        tipoEst += Utility_2.suffix(i.next()) + " " + j.next() + ", ";
                    }
                    tipoEst = tipoEst.substring(0, tipoEst.length() - 2) + ")}";
                } catch (final Exception e) {
                    // Fallback built from the type list's bracketed text, for example [int, char]
                    // becomes {(int, char)}: the first bracket is replaced and the last character
                    // dropped.
                    tipoInt = Utility_2.myReplaceFirst("[", "{(", sortedRight.toString());
                    tipoInt = tipoInt.substring(0, tipoInt.length() - 1) + ")}";
                    tipoEst = Utility_2.myReplaceFirst("[", "{(", sortedLeft.toString());
                    tipoEst = tipoEst.substring(0, tipoEst.length() - 1) + ")}";
                }
                // After reporting, the node shows no attributes, and the parent is not notified on
                // this path.
                Errors.typeError("Set operator types", tipoInt, tipoEst);

                this.setText(this.typeToString());
                this.setToolTipText(this.typeToString());
                this.attributes = new LinkedList<String>();
                return;
            } catch (final Exception ex) {
                final Frame f = new Frame();
                f.setSize(200, 200);
                final StringWriter sw = new StringWriter();
                final PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                ex.printStackTrace();
                @SuppressWarnings("unused")
                final ExceptionMessageBox emb = new ExceptionMessageBox(f, sw.toString());
                return;
            }
        }
        // Reached when a child is missing, so the node has no attributes.
        this.attributes = new LinkedList<String>();
        this.setText(this.typeToString());
        this.setToolTipText(this.typeToString());
    }

    @Override
    public double AccessCost() {
        // Cost is the sum of both inputs' access costs; both children must be set.
        final double CE = this.left.AccessCost();

        final double CI = this.right.AccessCost();

        return CE + CI;
    }

    @Override
    public double Erec() {
        final double ErecE = this.left.Erec();
        final double ErecI = this.right.Erec();
        // Estimate: the larger input plus half the smaller. For example, 100 and 40 give 100 + 20
        // = 120.
        return Math.max(ErecE, ErecI) + Math.min(ErecE, ErecI) / 2;
    }

    @Override
    public String ErecEstimateFormula() {
        return "max{Erec(Oe), Erec(Oi)} + " + "min{Erec(Oe), Erec(Oi)}/2 = ";
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "C(Oe) + C(Oi) = ";
    }

    @Override
    public int NPag() {
        int nPag = 0;
        // Pages equal record size times estimated records divided by 486, rounded up. For example,
        // size 50 and Erec 120 give 6000 / 486 ≈ 12.35, so 13 pages.
        final int SizeResultRecord = this.SizeOfResultType(this.ResultAttributesType);
        nPag = (int) Math.ceil(SizeResultRecord * this.Erec() / 486.0);
        return nPag;
    }

    @Override
    /**
     *
     * This method return a LinkedList of the attribute of the node result (without correlation or table name connected
     * with a suffix).
     *
     * @return a LinkedList of the attribute of the node result (without correlation or table name connected with a
     *         suffix)
     */
    public LinkedList<String> getResultAttributes() {
        this.getAttributes();
        LinkedList<String> attributesResult = new LinkedList<String>();
        // The result attribute names come from the left child alone.
        attributesResult = this.left.getResultAttributes();
        return attributesResult;

    }
}
