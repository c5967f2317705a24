/*
 * Leaf plan node that scans a stored table and delivers its records sorted on attributes the user
 * picks, and estimates that scan's cost from the catalog. After the superclass handles a table
 * choice, actionPerformed refills the Order by submenu from attributes and empties the order.
 * Checking or unchecking an item reaches itemStateChanged, which edits order through the static
 * helpers of PhysicalNodeSort and redraws label and tool tip. createPhysicalOp turns table name,
 * correlation and order into a PhyOp_SortScan when the plan is executed.
 */
package mivalia;

import GestConc.DeadlockException;

import catalog.GC_SYSTABLE;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import meldaLio.StringPair;

import value.physicalOperators.PhyOp_SortScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * PhyTree leaf that reads a stored table sorted on the chosen attributes (PhyOp_SortScan).
 * Table and tuple variable are chosen as in a TableScan; order holds (attribute, ""|"DESC")
 * pairs.
 */
public class PhysicalNodeSortScan extends PhysicalNodeTablescan {
	private static final long serialVersionUID = 7329048515630871245L;
	/**
	 * Rebuilt by createPhysicalOp on each execution; being transient, it is not written when a
	 * plan is saved.
	 */
	private transient PhyOp_SortScan physop;
	/**
	 * Flat list in which each attribute is followed by its direction, "" for ascending or "DESC";
	 * PhysicalNodeSort.choose adds and removes both entries together, and orderPairs and orderText
	 * read it two at a time.
	 */
	private LinkedList<String> order = new LinkedList<String>();
	/**
	 * Direction given to attributes checked from now on; changing it does not alter attributes
	 * already in order.
	 */
	private boolean ascend = true;
	/**
	 * Submenu that actionPerformed empties and refills with one check item per attribute of the
	 * chosen table.
	 */
	private JMenu orderMenu;

	public PhysicalNodeSortScan(Font treeFont, PhysicalTreeEditor _dialog) {
		super(treeFont, _dialog);
		// The Direction items report to this node's itemStateChanged, which tells them apart from
		// attribute items by their ":ASCEND" and ":DESCEND" commands.
		popupMenu_1.add(PhysicalNodeSort.directionMenu(this));
		orderMenu = new JMenu();
		orderMenu.setText("Order by");
		popupMenu_1.add(orderMenu);
	}

	public void createPhysicalOp() {
		try {
			// Errors are only shown in a dialog, so physop keeps its previous value, which is null
			// before any successful build.
			physop = new PhyOp_SortScan(new StringPair(getTableName(), getCorrelation()), PhysicalNodeSort.orderPairs(order), new MyPrintWriter());
		} catch (Exception ex) {
			ExceptionMessageBox.showStackTrace(ex);
		}
	}

	public PhysicalOperator getPhysicalOp() {
		return physop;
	}

	public String typeToString() {
		return "<html><center><b>SortScan</b><br>";
	}

	public String typeToStringSimple() {
		return "SortScan \n";
	}

	/**
	 * Table and tuple variable as in TableScan; then the order attributes are offered anew
	 * and the previous order is dropped.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		// Attributes of the old table no longer apply, so order and ordered start again empty
		// along with the submenu.
		order = new LinkedList<String>();
		ordered = new LinkedList<String>();
		orderMenu.removeAll();
		Iterator<String> i = attributes.iterator();
		while (i.hasNext()) {
			String attr = i.next();
			JMenuItem j = new JCheckBoxMenuItem();
			// The item shows the name as Utility_2.suffix returns it, while the action command
			// keeps the full attribute name that goes into order.
			j.setText(Utility_2.suffix(attr));
			j.setActionCommand(attr);
			j.addItemListener(this);
			orderMenu.add(j);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		String upCmd = ((JMenuItem) e.getItem()).getActionCommand();
		if (upCmd.equals(":DESCEND") || upCmd.equals(":ASCEND")) {
			if (e.getStateChange() == ItemEvent.SELECTED)
				ascend = upCmd.equals(":ASCEND");
			return;
		}
		// A false result means an attribute was unchecked that was not in order; label and tool
		// tip are then left as they are.
		if (!PhysicalNodeSort.choose(order, upCmd, e.getStateChange() == ItemEvent.SELECTED, ascend))
			return;
		ordered = new LinkedList<String>();
		String text = PhysicalNodeSort.orderText(order, ordered);
		// With a table Emp and correlation e the label reads "(Emp e)", followed by a space and
		// the order text when there is one.
		String table = getTableName() + (getCorrelation() == null ? "" : " " + getCorrelation());
		if (!text.equals(""))
			text = " " + text;
		setText(typeToString() + "(" + table + ")" + text);
		setToolTipText(typeToStringSimple() + "(" + table + ")" + text);
	}

	/**
	 * The table's pages read once, or three times when they are more than 20 and need an
	 * external sort.
	 */
	public double AccessCost() {
		double cost = 0;
		try {
			int nPag = GC_SYSTABLE.getNPag(getTableName());
			// Example: a table with records and 50 pages costs 150, one read plus two passes of
			// external sorting; with 10 pages, or with no records, it costs its page count.
			if (GC_SYSTABLE.getEreg(getTableName()) > 0 && nPag > 20)
				cost = 3 * nPag;
			else
				cost = nPag;
		} catch (DeadlockException ex) {
			// A deadlock while reading the catalog is only printed, and the cost reported is then
			// 0.
			System.out.println(ex);
		}
		return cost;
	}

	/**
	 * Uses the same test as AccessCost so the formula shown matches the cost computed.
	 */
	public String AccessCostEstimateFormula() {
		try {
			if (GC_SYSTABLE.getEreg(getTableName()) > 0 && GC_SYSTABLE.getNPag(getTableName()) > 20)
				return "3*Npag(" + getTableName() + ") = ";
		} catch (DeadlockException ex) {
			System.out.println(ex);
		}
		return "Npag(" + getTableName() + ") = ";
	}
}
