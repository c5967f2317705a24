package mivalia;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import meldaLio.StringPair;

import value.physicalOperators.PhyOp_View;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * PhyTree Node corresponding to a View operation.
 *
 */

public class PhysicalNodeView extends PhysicalTreeNode {

    private static final long serialVersionUID = 1750233589984215771L;

    /**
     * Its text is updated to show the chosen view name.
     */
    JMenuItem j = new JMenuItem();

    /**
     * Transient, so it is rebuilt by createPhysicalOp rather than serialized.
     */
    private transient PhyOp_View physop;
    private StringPair viewName = null;

    /**
     * Operand of the view.
     */
    private transient PhysicalOperator operand;

    @Override
    public void createPhysicalOp() throws Exception {
        PhysicalOperator operand;
        // The left child wins when both exist. With no child, no operator is built.
        if (this.left != null) {
            operand = this.left.getPhysicalOp();
        } else if (this.right != null) {
            operand = this.right.getPhysicalOp();
        } else {
            return;
        }
        this.operand = operand;
        final MyPrintWriter output = new MyPrintWriter(); // result, not returned.
        // viewName stays null if no name has been entered yet.
        this.physop = new PhyOp_View(operand, this.viewName, output);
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

    /**
     *
     * This method return the operand of the node.
     *
     * @return the operand of the node.
     */
    public PhysicalOperator getOperand() {
        return this.operand;
    }

    /**
     * constructor: builds popup menu.
     */
    public PhysicalNodeView(final Font treeFont, final PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
        this.popupMenu_1 = new JPopupMenu();
        this.popupMenu_1.add(this.j);
        this.j.setText("View name : ");
        this.j.addActionListener(this);
        this.j.setActionCommand("_View");
        addPopup(this, this.popupMenu_1);
        // A view wraps exactly one subtree.
        this.arity = 1;
    }

    /**
     *
     * This method handles the choice of the view name.
     *
     * @param e
     *            the event.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            final String upCmd = e.getActionCommand();

            // The popup has only the "_View" item, so any other command is ignored.
            if (!upCmd.equals("_View")) {
                return;
            }
            final String name = JOptionPane.showInputDialog(this, "Enter name for alias ", "Enter Name",
                    JOptionPane.QUESTION_MESSAGE);
            // Null means the dialog was cancelled, and the previous name is kept.
            if (name != null) {
                this.setText(this.typeToString() + name);
                this.setToolTipText(this.typeToStringSimple() + name);
                // Only the name is set; the second part of the pair is left null.
                this.viewName = new StringPair(name, null);
                this.j.setText("View name : " + name);

            } else {
                return;
            }
        } catch (final Exception ex) {
            final Frame f = new Frame();
            f.setSize(200, 200);
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            ex.printStackTrace();
            @SuppressWarnings("unused")
            final ExceptionMessageBox emb = new ExceptionMessageBox(f, sw.toString());

        }
    }

    @Override
    public String typeToString() {
        return "<html><center><b>View</b><br>";
    }

    @Override
    public String typeToStringSimple() {
        return "VIEW \n";
    }

    /**
     * This should be invoked from child's constructor and each time something changes on a subtree
     */
    @Override
    public void updateMenu(final PhysicalTreeNode child) {
        super.updateMenu(child); // propagate to parents

        if (child == null) {
            return;
        }

        // The columns are taken from whichever child reported the change.
        this.attributes = child.getAttributes();
    }
}
