package mivalia;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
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
		arity = 1;
	}

	public String typeToString() {
		return "<html><center><b>Sort</b><br>";
	}

	public String typeToStringSimple() {
		return "Sort \n";
	}

	/**
	 * The order as the physical operators take it: (attribute, "asc"|"desc") pairs.
	 */
	protected Vector<StringPair> orderPairs() {
		Vector<StringPair> order = new Vector<StringPair>();
		Iterator<String> i = parameters.iterator();
		while (i.hasNext()) {
			String attr = i.next();
			String dir = i.next();
			order.addElement(new StringPair(attr, dir.equals("") ? "asc" : "desc"));
		}
		return order;
	}

	public void createPhysicalOp() throws Exception {
		PhysicalOperator operand;
		if (left != null)
			operand = left.getPhysicalOp();
		else if (right != null)
			operand = right.getPhysicalOp();
		else
			return;
		MyPrintWriter output = new MyPrintWriter();
		physop = new PhyOp_Sort(operand, orderPairs(), output);
	}

	public PhysicalOperator getPhysicalOp() {
		return physop;
	}

	/**
	 * Label and tool tip list the chosen attributes with their direction; ordered follows them.
	 */
	private void generateTexts() {
		String text = "";
		ordered = new LinkedList<String>();
		Iterator<String> i = parameters.iterator();
		while (i.hasNext()) {
			String attr = i.next();
			String dir = i.next();
			ordered.add(attr);
			text += Utility_2.suffix(attr) + (dir.equals("") ? " ASC" : " DESC") + ", ";
		}
		if (text.length() > 2)
			text = text.substring(0, text.length() - 2);
		setText(typeToString() + text);
		setToolTipText(typeToStringSimple() + text);
	}

	public void itemStateChanged(ItemEvent e) {
		try {
			JMenuItem item = (JMenuItem) e.getItem();
			String upCmd = item.getActionCommand();
			// the direction applies to the attributes chosen afterwards
			if (upCmd.equals(":DESCEND")) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					ascend = false;
				return;
			}
			if (upCmd.equals(":ASCEND")) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					ascend = true;
				return;
			}
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (!parameters.contains(upCmd)) {
					parameters.add(upCmd);
					parameters.add(ascend ? "" : "DESC");
				}
			} else {
				int index = parameters.indexOf(upCmd);
				if (index == -1)
					return;
				parameters.remove(index + 1);
				parameters.remove(index);
			}
			generateTexts();
		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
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
		ButtonGroup ad = new ButtonGroup();
		JMenu admenu = new JMenu();
		admenu.setText("Direction");
		JMenuItem j = new JRadioButtonMenuItem();
		j.setText("ASCEND");
		j.setSelected(true);
		j.setActionCommand(":ASCEND");
		j.addItemListener(this);
		ad.add(j);
		admenu.add(j);
		j = new JRadioButtonMenuItem();
		j.setText("DESCEND");
		j.setActionCommand(":DESCEND");
		j.addItemListener(this);
		ad.add(j);
		admenu.add(j);
		popupMenu_1.add(admenu);
		JMenu att = new JMenu();
		att.setText("Attributes");
		popupMenu_1.add(att);
		Iterator<String> i = attributes.iterator();
		while (i.hasNext()) {
			String attr = i.next();
			j = new JCheckBoxMenuItem();
			j.setText(refactorText(attr));
			j.setActionCommand(attr);
			j.addItemListener(this);
			att.add(j);
		}
		if (parent != null)
			parent.updateMenu(this);
	}

	public LinkedList<String> getResultAttributes() {
		if (left != null)
			return left.getResultAttributes();
		if (right != null)
			return right.getResultAttributes();
		return new LinkedList<String>();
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
		if (operand() != null && operand().NPag() > 20)
			return "C(O) + 2*Npag(O) = ";
		return "C(O) = ";
	}
}
