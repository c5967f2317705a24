package mivalia;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import meldaLio.StringPair;

import value.physicalOperators.PhyOp_Sort;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Physical node that sorts the records of its operand on the chosen attributes.
 * parameters holds pairs: an attribute followed by its direction ("" ascending, "DESC").
 */
public class PhysicalNodeSort extends PhysicalTreeNode {
	private static final long serialVersionUID = -2264091573315849610L;
	private transient PhyOp_Sort physop;
	private boolean ascend = true;

	public PhysicalNodeSort(Font treeFont, PhysicalTreeEditor _dialog) {
		super(treeFont, _dialog);
		// One operand is required, and isComplete counts an arc on either side toward it, because
		// operand() takes left or right.
		arity = 1;
	}

	public String typeToString() {
		return "<html><center><b>Sort</b><br>";
	}

	public String typeToStringSimple() {
		return "Sort \n";
	}

	// what the sort nodes share (this one and SortScan): order holds (attribute, ""|"DESC") pairs

	/**
	 * The order as the physical operators take it: (attribute, "asc"|"desc") pairs.
	 */
	static Vector<StringPair> orderPairs(LinkedList<String> order) {
		// Order is read two entries at a time, so it must have even length. choose always adds and
		// removes whole pairs. Example: [a, "", b, DESC] gives (a, asc), (b, desc).
		Vector<StringPair> pairs = new Vector<StringPair>();
		Iterator<String> i = order.iterator();
		while (i.hasNext()) {
			String attr = i.next();
			String dir = i.next();
			pairs.addElement(new StringPair(attr, dir.equals("") ? "asc" : "desc"));
		}
		return pairs;
	}

	/**
	 * The popup menu Direction, ascending chosen: the direction applies to the attributes
	 * chosen afterwards.
	 */
	static JMenu directionMenu(ItemListener listener) {
		ButtonGroup ad = new ButtonGroup();
		JMenu admenu = new JMenu();
		admenu.setText("Direction");
		JMenuItem j = new JRadioButtonMenuItem();
		j.setText("ASCEND");
		j.setSelected(true);
		j.setActionCommand(":ASCEND");
		j.addItemListener(listener);
		ad.add(j);
		admenu.add(j);
		j = new JRadioButtonMenuItem();
		j.setText("DESCEND");
		j.setActionCommand(":DESCEND");
		j.addItemListener(listener);
		ad.add(j);
		admenu.add(j);
		return admenu;
	}

	/**
	 * An attribute chosen is added to order with the direction, a dropped one is taken away
	 * with its own; false if it was not there.
	 */
	static boolean choose(LinkedList<String> order, String attr, boolean selected, boolean ascend) {
		if (selected) {
			// An attribute already in the order keeps its first direction. True is still returned,
			// so the label is redrawn.
			if (!order.contains(attr)) {
				order.add(attr);
				order.add(ascend ? "" : "DESC");
			}
			return true;
		}
		int index = order.indexOf(attr);
		if (index == -1)
			return false;
		// The direction is removed before the attribute. Removing index first would shift the
		// direction down into index, and index + 1 would then hit the next pair.
		order.remove(index + 1);
		order.remove(index);
		return true;
	}

	/**
	 * The attributes of order with their direction, for label and tool tip; ordered follows
	 * them.
	 */
	static String orderText(LinkedList<String> order, LinkedList<String> ordered) {
		String text = "";
		Iterator<String> i = order.iterator();
		while (i.hasNext()) {
			String attr = i.next();
			String dir = i.next();
			ordered.add(attr);
			text += Utility_2.suffix(attr) + (dir.equals("") ? " ASC" : " DESC") + ", ";
		}
		// This drops the trailing ", ". An empty order gives "". Example: "a ASC, b DESC".
		if (text.length() > 2)
			text = text.substring(0, text.length() - 2);
		return text;
	}

	public void createPhysicalOp() throws Exception {
		// With no operand, physop stays as it was. executePlan then reports a root whose operator
		// is null.
		if (operand() == null)
			return;
		MyPrintWriter output = new MyPrintWriter();
		physop = new PhyOp_Sort(operand().getPhysicalOp(), orderPairs(parameters), output);
	}

	public PhysicalOperator getPhysicalOp() {
		return physop;
	}

	public void itemStateChanged(ItemEvent e) {
		try {
			String upCmd = ((JMenuItem) e.getItem()).getActionCommand();
			if (upCmd.equals(":DESCEND") || upCmd.equals(":ASCEND")) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					ascend = upCmd.equals(":ASCEND");
				return;
			}
			if (!choose(parameters, upCmd, e.getStateChange() == ItemEvent.SELECTED, ascend))
				return;
			// orderText appends to ordered, so it starts empty on every change.
			ordered = new LinkedList<String>();
			String text = orderText(parameters, ordered);
			setText(typeToString() + text);
			setToolTipText(typeToStringSimple() + text);
		} catch (Exception ex) {
			ExceptionMessageBox.showStackTrace(ex);
		}
	}

	/**
	 * Rebuilds the popup from the operand's attributes; the previous choices are dropped.
	 */
	public void updateMenu(PhysicalTreeNode child) {
		super.updateMenu(child);
		if (child == null)
			return;
		attributes = child.getAttributes();
		parameters = new LinkedList<String>();
		ordered = new LinkedList<String>();
		ascend = true;
		setText(typeToString());
		setToolTipText(typeToStringSimple());
		popupMenu_1 = new JPopupMenu();
		addPopup(this, popupMenu_1);
		popupMenu_1.add(directionMenu(this));
		JMenu att = new JMenu();
		att.setText("Attributes");
		popupMenu_1.add(att);
		Iterator<String> i = attributes.iterator();
		while (i.hasNext()) {
			String attr = i.next();
			JMenuItem j = new JCheckBoxMenuItem();
			j.setText(refactorText(attr));
			j.setActionCommand(attr);
			j.addItemListener(this);
			att.add(j);
		}
		// The parent rebuilds its own menu from this node's new attributes.
		if (parent != null)
			parent.updateMenu(this);
	}

	public LinkedList<String> getResultAttributes() {
		if (operand() == null)
			return new LinkedList<String>();
		return operand().getResultAttributes();
	}

	private PhysicalTreeNode operand() {
		return left != null ? left : right;
	}

	public double Erec() {
		if (operand() == null)
			return 0;
		return operand().Erec();
	}

	/**
	 * The operand's cost, plus two passes over its pages when they are more than 20
	 * (smaller inputs are sorted in memory).
	 */
	public double AccessCost() {
		if (operand() == null)
			return 0;
		int nPag = operand().NPag();
		// Example: 50 pages gives C(operand) + 100. Twenty pages or fewer adds nothing.
		if (nPag > 20)
			return operand().AccessCost() + 2 * nPag;
		return operand().AccessCost();
	}

	public int NPag() {
		if (operand() == null)
			return 0;
		return operand().NPag();
	}

	public String ErecEstimateFormula() {
		return "Erec(O) = ";
	}

	public String AccessCostEstimateFormula() {
		// This must use the same 20-page threshold as AccessCost, or the shown formula disagrees
		// with the number.
		if (operand() != null && operand().NPag() > 20)
			return "C(O) + 2*Npag(O) = ";
		return "C(O) = ";
	}
}
