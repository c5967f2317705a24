/*
 * Represents a one-operand node in the logic plan editor, drawn with a delta symbol, whose output
 * schema is its operand's schema unchanged. Its schema and alias queries are forwarded to the
 * operand, preferring the left child and falling back to the right. The alias calls require that
 * operand to be a LogicNodeProjection. attributesTypeResult resets this node's cached lists and
 * returns the operand's typed attributes, and getStringaSelect joins those attributes with comma
 * separators.
 */
package mivalia;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JMenu;

public class LogicNodeDistinct extends LogicTreeNode {
	private static final long serialVersionUID = 8687424389582625563L;
	private LinkedList<String> attributesResult  = new LinkedList<String>();
	private LinkedList<String> stringaSelect = new LinkedList<String>();
	protected JMenu AS;
	private LinkedList<String> aliases;
	private int uniqueId;
	private Environment exprEnv;

	public LogicNodeDistinct(Font treeFont, LogicPlanEditor _dialog, Environment _exprEnv){
		super(treeFont,_dialog);
		// One operand, yet every delegating method below still checks both child slots.
		arity=1;
        exprEnv = _exprEnv;
		aliases = new LinkedList<String> ();
		uniqueId = expressionSeqNumber();
		setSize(130,35);
		setText(typeToString());
		setToolTipText(typeToStringSimple());
		setHorizontalAlignment(JLabel.CENTER);
	}

	/**
	 * Delegates to the left child if present, otherwise the right, and returns an empty string
	 * when neither exists. Whichever child answers must be a LogicNodeProjection or the cast
	 * throws ClassCastException.
	 */
	public String getAlias(String oldname)	{
		String nuovoname = "";
		left = (LogicTreeNode)getLeft();
		right =  (LogicTreeNode)getRight();
		if (left!=null)
			nuovoname = ((LogicNodeProjection)left).getAlias(oldname);
		else
			if (right!=null)
				nuovoname = ((LogicNodeProjection)right).getAlias(oldname);

		return nuovoname;
	}

	/**
	 * With no child this defaults to true, unlike the string getters, which default to an empty
	 * string.
	 */
	public boolean hasAlias(String oldname, String oldprefix) {
		left = (LogicTreeNode)getLeft();
		right =  (LogicTreeNode)getRight();
		boolean risultato = true;
		if (left!=null)
			risultato = ((LogicNodeProjection)left).hasAlias(oldname, oldprefix);
		else
			if (right!=null)
				risultato = ((LogicNodeProjection)right).hasAlias(oldname, oldprefix);

		return risultato;
	}

	/**
	 * Same left-then-right delegation as the getters; with no child nothing happens.
	 */
	void addPrefixToAliasList(String prefix, String attributeName, String attributePrefix)	{
		left = (LogicTreeNode)getLeft();
		right =  (LogicTreeNode)getRight();

		if (left!=null)
			((LogicNodeProjection)left).addPrefixToAliasList(prefix, attributeName, attributePrefix);
		else
			if (right!=null)
				((LogicNodeProjection)right).addPrefixToAliasList(prefix, attributeName, attributePrefix);
    }

	void replacePrefixInAliasList(String prefix, String attributeName, String attributePrefix)	{
		left = (LogicTreeNode)getLeft();
		right =  (LogicTreeNode)getRight();

		if (left!=null)
			((LogicNodeProjection)left).replacePrefixInAliasList(prefix, attributeName, attributePrefix);
		else
			if (right!=null)
				((LogicNodeProjection)right).replacePrefixInAliasList(prefix, attributeName, attributePrefix);
	}

	String getAliasPrefix(String oldname)	{
		String prefix = "";
		left = (LogicTreeNode)getLeft();
		right =  (LogicTreeNode)getRight();

		if (left!=null)
			prefix = ((LogicNodeProjection)left).getAliasPrefix(oldname);
		else
			if (right!=null)
				prefix = ((LogicNodeProjection)right).getAliasPrefix(oldname);

		return prefix;
	}
	
	public String getAliasFromOldName(String oldname)	{
		String nuovoname = "";
		
		left = (LogicTreeNode)getLeft();
		right =  (LogicTreeNode)getRight();
		if (left!=null)
			nuovoname = ((LogicNodeProjection)left).getAliasFromOldName(oldname);
		else
			if (right!=null)
				nuovoname = ((LogicNodeProjection)right).getAliasFromOldName(oldname);

		return nuovoname;
	}

	/**
	 * aliases gets its own copy, so editing one node's alias list leaves the other's untouched.
	 */
	public Object clone() {
		LogicNodeDistinct aus = (LogicNodeDistinct)super.clone();
		aus.aliases = new LinkedList<String> (this.aliases);
		return aus;
	}

	public String typeToString() {
		return "<html><font face=\"Times New Roman\"><font size=+1>\u03b4 </font></font><sub>";
	}

	public String typeToStringSimple() {
		return Messages.getString("LogicNodeDistinct.DistinctTypeSimple");
	}
	
	@Override
	public void remove(){
		super.remove();
	}
				
	/**
	 * The node adopts the child's attribute list as returned, with no columns added or dropped.
	 */
	public void updateMenu(LogicTreeNode child) {
		super.updateMenu(child);
		if( child == null ) return;
		attributes = (LinkedList<String>)child.getAttributes();
	}

	/**
	 * Right is asked first and left second, so when both children exist the left result overwrites
	 * the right; with neither, an empty list comes back. Both cached fields are reset to new empty
	 * lists on every call.
	 */
	public LinkedList<String> attributesTypeResult() {
		LinkedList<String> attrOperando = new LinkedList<String> ();
		String AttributoRinominato="";
		stringaSelect = new  LinkedList<String> ();
		attributesResult = new  LinkedList<String> ();

		left = (LogicTreeNode)getLeft();
		right =  (LogicTreeNode) getRight();
		if (right!=null) {
			attrOperando =right.attributesTypeResult();
		}
		if (left!=null) {
			attrOperando = left.attributesTypeResult();	
		}
		
		return attrOperando;
	}
	
	/**
	 * Unlike attributesTypeResult, only one child is asked and no cached field is touched.
	 */
	public LinkedList<String> getAttributesResult() {
		LinkedList<String> attrOperando = new LinkedList<String> ();
		
		left = (LogicTreeNode)getLeft();
		right =  (LogicTreeNode) getRight();
		if (left!=null) {
			attrOperando = left.getAttributesResult();	
		} else if (right!=null) {
			attrOperando =right.getAttributesResult();
		}
		
		return attrOperando;
	}
	
	public LinkedList<String> getStringaSelect() {
		// This runs first because it refreshes attributesResult, so the loop below always sees a
		// fresh list.
		attributesResult =  attributesTypeResult();
		// Each attribute is followed by a ", " entry, so [a, b] becomes [a, ", ", b, ", "] before
		// the last entry is removed, giving [a, ", ", b].
		LinkedList<String> res = new LinkedList<String>();
		Iterator<String> i = attributesResult.iterator();
		while (i.hasNext()) {
			res.add(i.next());
			res.add(", ");
		}
		// drop the trailing separator
		if (!res.isEmpty())
			res.removeLast();
		return res;
	}
}
