/*
 * Page nested-loop join node. createPhysicalOp parses the inherited condition text and builds
 * PhyOp_PageNestedLoop from both children's operators. updateMenu accepts only
 * PhysicalNodePageTablescan children (subclasses included by instanceof); for any other pair it
 * clears the attribute list and shows an error.
 */
package mivalia;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import lexer.Tokenizer;

import parser.ParseExpression;

import value.physicalOperators.PhyOp_PageNestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Class implementing the PageNestedLoop Physical Node
 */

public class PhysicalNodePageNestedLoop extends PhysicalNodeNestedLoop {
    /**
     * serialVersionUID is generated to make the class for serialization
     */
    private static final long serialVersionUID = -163540557322504746L;
    /**
     * Transient and null until createPhysicalOp finds both children present.
     */
    private transient PhyOp_PageNestedLoop physop;

    /**
     * Creates a new PhysicalNodePageNestedLoop object.
     * 
     * @param f Tree font
     * @param _dialog The dialog
     */
    public PhysicalNodePageNestedLoop(Font f, PhysicalTreeEditor _dialog) {
        super(f, _dialog);
    }

    public PhysicalOperator getPhysicalOp() {
        return (physop);
    }

    public void createPhysicalOp() throws Exception {
        // condition must be non-null, since getBytes runs before the children are checked.
        InputStream in = new ByteArrayInputStream(condition.getBytes());
        Tokenizer t = new Tokenizer(in);
        if ((this.left == null) || (this.right == null))
            return;

        // The right child becomes the first argument (operandE) and the left child the second.
        PhysicalOperator operandI = this.left.getPhysicalOp();
        PhysicalOperator operandE = this.right.getPhysicalOp();

        MyPrintWriter output = new MyPrintWriter();
        this.cond = ParseExpression.parse(t, false, false, output);
        cond.toString();

        physop = new PhyOp_PageNestedLoop(operandE, operandI, cond, output);
    }

    public String typeToString() {
        return "<html><b><center>PageNestedLoop</b>";
    }

    public String typeToStringSimple() {
        return "PageNestedLoop \n";
    }

    public void updateMenu(PhysicalTreeNode child) {
        super.updateMenu(child);
        if (child == null)
            return;

        // The type check waits until both children are attached.
        if ((this.left == null) || (this.right == null))
            return;

        if ((this.left instanceof PhysicalNodePageTablescan)
                && (this.right instanceof PhysicalNodePageTablescan)) {
            return;
        } else {
            // This node's attribute list is emptied, and the error is shown each time updateMenu
            // runs with an invalid pair.
            this.attributes = new LinkedList<String>();
            JOptionPane.showMessageDialog(this, "Both operands need to be PAGETABLESCAN",
                    "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

}
