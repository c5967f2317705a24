/*
 * Models a two-operand division node whose schema becomes the left operand's first attribute once
 * the operands pass a shape check. updateMenu validates the two children, sets the attributes and
 * shows an error dialog on a mismatch. Both result getters take only the first attribute from the
 * left subtree and never consult the right one.
 */
package mivalia;

import java.awt.Font;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class LogicNodeDivision extends LogicTreeNode {
	private LinkedList<String> attributesResult  = new LinkedList<String>();
	private static final long serialVersionUID = 2024170264156423150L;

	public LogicNodeDivision(Font treeFont, LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
		arity=2;
		setSize(130,35);
	}

	public String typeToString() {
		return "<html><font size=+1>\u00f7</font>";
	}

	public String typeToStringSimple() {
		return "\u00f7 ";
	}

	public void updateMenu(LogicTreeNode child) {
		super.updateMenu(child);
		if( child == null ) return;
		if (left != null && right != null) {
			// Accepts only a left operand with two attributes and a right operand with one, whose
			// suffix must match that of the left's second attribute. For example, left [a, b] and
			// right [c], with equal suffixes on b and c, give [a].
			if (left.getAttributes().size()==2 && right.getAttributes().size() == 1 && Utility_2.suffix((String)left.getAttributes().get(1)).equals(Utility_2.suffix((String)right.getAttributes().get(0)))) {
				attributes = new LinkedList<String> ();
				attributes.add((String)(left.getAttributes().get(0))); 
			}
			else {
				// On a mismatch the schema is emptied before the dialog opens, so parents see no
				// attributes.
				attributes = new LinkedList<String> ();
				JOptionPane.showMessageDialog(this, "Error : The left operand must have exactly 2 attributes, the right operand exactly 1 of the same type as the second attribute of the left operand.", "Division Operator", JOptionPane.ERROR_MESSAGE);
			}

		} else {
			// While a child slot is still empty there is no schema yet, and both label and tooltip
			// are reset to the bare symbol.
			attributes = new LinkedList<String> ();
			setText(typeToString());
			setToolTipText(typeToString());
		}
	}

	public LinkedList<String> attributesTypeResult() {
		getAttributes();
		attributesResult = new  LinkedList<String> ();
		LinkedList<String> ResultAttrLeft = new  LinkedList<String> ();
		LinkedList<String> ResultAttr = new  LinkedList<String> ();

		left =  (LogicTreeNode)getLeft();
		if (left!=null) 
			ResultAttrLeft =left.attributesTypeResult();
		if (!ResultAttrLeft.isEmpty())
			ResultAttr.add(ResultAttrLeft.getFirst());
		// Only the first left attribute is stored and returned.
		attributesResult = ResultAttr;
		return attributesResult;
	}
	
	public LinkedList<String> getAttributesResult() {
		getAttributes();
		// This local list hides the field, so the cached attributesResult keeps whatever
		// attributesTypeResult last stored.
		LinkedList<String> attributesResult = new  LinkedList<String> ();
		LinkedList<String> ResultAttrLeft = new  LinkedList<String> ();
		LinkedList<String> ResultAttr = new  LinkedList<String> ();

		left =  (LogicTreeNode)getLeft();
		if (left!=null) 
			ResultAttrLeft =left.getAttributesResult();
		if (!ResultAttrLeft.isEmpty())
			attributesResult.add(ResultAttrLeft.getFirst());
		return attributesResult;
	}
}
