package mivalia;

import GestConc.DeadlockException;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import meldaLio.StringPair;

import value.physicalOperators.PhyOp_TableScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * PhyTree Node corresponding to a TableScan operation
 *
 */

public class PhysicalNodeTablescan extends PhysicalTreeNode {

    private static final long serialVersionUID = 1108049994203505465L;

    /**
     * Transient, so it is not serialized; after deserialization it stays null until
     * createPhysicalOp runs again.
     */
    private transient PhyOp_TableScan physop;

    /* Configuration members */
    private String correlation = null;

    /* Time of the last handled event, used to skip duplicates */
    private long lastEvent = 0;

    /**
     * Stays disabled until a table is picked, because the alias prompt and the attribute rewrite
     * both need the table name.
     */
    private JMenuItem AS; // menu item to set the tuple variable

    /**
     *
     * This method return the correlation name
     *
     * @return the correlation name
     */
    @Override
    public String getCorrelation() {
        return this.correlation;
    }

    /**
     *
     * This method return the name of the table.
     *
     * @return the name of the table
     */
    @Override
    public String getTableName() {
        // Returns "" until a table has been chosen. The table name is always the last element,
        // because aliases are pushed onto the front.
        if (this.parameters.isEmpty()) {
            return "";
        } else {
            return this.parameters.getLast();
        }

    }

    /**
     *
     * This method create the physicalOpp of the node.
     */
    @Override
    public void createPhysicalOp() {
        // A table must already be chosen: getLast throws on an empty list, and this line is
        // outside the try below.
        final StringPair nameTablCorrIde = new StringPair(this.parameters.getLast(), this.correlation);
        final String mod = "f"; // parameter, mode, not used here.
        final MyPrintWriter output = new MyPrintWriter(); // result, not returned.
        try {
            this.physop = new PhyOp_TableScan(nameTablCorrIde, mod, output);
        } catch (final Exception ex) {
            // The Frame only serves as the owner of the dialog that shows the full stack trace.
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
     * constructor: builds popup menu.
     */
    public PhysicalNodeTablescan(final Font treeFont, final PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
        // A table scan is a leaf and takes no child operands.
        this.arity = 0;
        this.parameters = new LinkedList<String>();
        this.popupMenu_1 = new JPopupMenu();
        addPopup(this, this.popupMenu_1);
        // Get the table names from the editor
        final LinkedList tables = this.dialog.tables();
        final Iterator i = tables.iterator();
        final JMenu rel = new JMenu();
        rel.setText("Table");
        while (i.hasNext()) {
            final JMenuItem j = new JMenuItem(); // submenu to pick up relation
            rel.add(j);
            final String table = (String) i.next();
            j.setText(table);
            j.addActionListener(this);
            // The action command is the table name itself, so actionPerformed treats any command
            // other than "_AS" as a table name.
            j.setActionCommand(table);
        }
        this.popupMenu_1.add(rel);
        this.AS = new JMenuItem();
        this.popupMenu_1.add(this.AS);
        this.AS.setText("Tuple Variable");
        this.AS.addActionListener(this);
        this.AS.setActionCommand("_AS");
        this.AS.setEnabled(false);
    }

    /**
     *
     * This method handles the choices of the popup menu.
     *
     * @param e
     *            the event.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            // Events with the same timestamp as the previous one are treated as duplicates and
            // ignored.
            if (this.lastEvent == e.getWhen()) {
                return;
            } else {
                this.lastEvent = e.getWhen();
            }
            final String upCmd = e.getActionCommand();

            if (upCmd.equals("_AS")) { // set AS TABLE option
                final String expression = JOptionPane.showInputDialog(this,
                        "Enter name for " + this.parameters.getLast(), "Enter Name",
                        JOptionPane.QUESTION_MESSAGE);
                // Null means the dialog was cancelled; the node is left unchanged.
                if (expression == null) {
                    return;
                }

                // Read before addFirst. It is the table name on the first alias and the previous
                // alias after that, and it is the prefix to replace in the attributes.
                final String oldtext = this.parameters.getFirst();
                this.setText(this.typeToString() + "(" + this.parameters.getLast() + " " + expression + ")");
                this.setToolTipText(this.typeToStringSimple() + "(" + this.parameters.getLast() + " AS " + expression
                        + ")");
                // Each alias is pushed to the front, so the list grows with every rename while
                // getLast still gives the table.
                this.parameters.addFirst(expression);
                this.correlation = expression;

                for (int k = 0; k < this.attributes.size(); k++) {
                    // Only the first match is replaced, for example "EMP.Name" with alias E
                    // becomes "E.Name".
                    final String newattr = this.attributes.get(k).replaceFirst(oldtext, expression);
                    this.attributes.set(k, newattr);
                }
                if (this.parent != null) {
                    this.parent.updateMenu(this);
                }
                return;
            }

            // set relation name and attributes
            this.setText(this.typeToString() + "(" + upCmd + ")");
            this.setToolTipText(this.typeToStringSimple() + "(" + upCmd + ")");
            this.attributes = new LinkedList<String>();
            this.parameters = new LinkedList<String>();
            this.parameters.add(upCmd);
            this.correlation = null;

            // get attributes of tableName
            final Vector attributesJRS = GC_SYSCOLS.getAttrRel(upCmd);
            final Iterator<String> i = attributesJRS.iterator();
            while (i.hasNext()) {
                // Attributes are qualified as "Table.column", for example "EMP.Name".
                this.attributes.add(upCmd + "." + i.next());
            }

            // set AS TABLE option enabled
            this.AS.setEnabled(true);
            // The parent recomputes its own attributes from this node's new ones.
            if (this.parent != null) {
                this.parent.updateMenu(this);
            }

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
        }
    }

    @Override
    public String typeToString() {
        return "<html><center><b>TableScan</b><br>";
    }

    @Override
    public String typeToStringSimple() {
        return "TableScan \n";
    }

    @Override
    public double AccessCost() {
        // Cost is the page count when the table has records, and 1 when it is empty. For example,
        // 1000 records on 50 pages cost 50. On a deadlock the cost is 0.
        final String relationName = this.getTableName();
        double Nreg = 0;
        double Cost = 0;
        try {
            if ((Nreg = GC_SYSTABLE.getEreg(relationName)) > 0) {
                Cost = GC_SYSTABLE.getNPag(relationName);
            } else {
                Cost = 1;
            }

        } catch (final DeadlockException ex) {
            System.out.println(ex);
        }
        return Cost;
    }

    @Override
    public double Erec() {
        double Nreg = 0;
        final String relationName = this.getTableName();
        try {
            // A deadlock is printed and the estimate falls back to 0.
            Nreg = GC_SYSTABLE.getEreg(relationName);
        } catch (final DeadlockException ex) {
            System.out.println(ex);
        }
        return Nreg;

    }

    @Override
    public String ErecEstimateFormula() {
        return "Nrec(" + this.getTableName() + ") = ";
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "Npag(" + this.getTableName() + ") = ";
    }

    @Override
    public int NPag() {
        final String relationName = this.getTableName();
        int Nreg = 0;
        int nPag = 0;
        try {
            // An empty table gives 0 pages here, unlike AccessCost, which charges 1. A deadlock
            // also gives 0.
            if ((Nreg = GC_SYSTABLE.getEreg(relationName)) > 0) {
                nPag = GC_SYSTABLE.getNPag(relationName);
            } else {
                nPag = 0;
            }

        } catch (final DeadlockException ex) {
            System.out.println(ex);
        }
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
        final LinkedList<String> attr = this.getAttributes();
        LinkedList<String> attributesResult = new LinkedList<String>();
        final String var = this.getCorrelation();
        // With a correlation the attribute list is returned as is; otherwise it goes through
        // Utility_2.mapSuffix.
        if (var != null) {
            attributesResult = attr;
        } else {
            attributesResult = Utility_2.mapSuffix(attr);

        }

        return attributesResult;

    }

}
