/*
 * A Cartesian-product node with two inputs. Its attribute list is the left input's list followed
 * by the right's, formed only when both inputs are present and share no result attribute name. On
 * a name clash it shows an error, empties its attributes and does not notify its parent. The
 * result-attribute queries concatenate the children's attributesTypeResult lists, left first.
 */
package mivalia;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class LogicNodeProduct extends LogicTreeNode {
	private static final long serialVersionUID = 137387303454652935L;
	private LinkedList<String> attributesResult = new LinkedList<String>();
	public LogicNodeProduct(Font treeFont, LogicPlanEditor _dialog)
	{
		super(treeFont, _dialog);
		// A product needs both a left and a right input.
		arity = 2;
	}
	public String typeToString()
	{
		return "<html><font face=\"Symbol\"><font size=+0>"+"\u00D7"+" </font></font>"; // prodotto cartesiano
	}
	public String typeToStringSimple()
	{
		return "\u00D7  ";
	}
	public void updateMenu(LogicTreeNode child) 
	{
		super.updateMenu(child);
		if (child == null)
			return;
		
		if (left != null && right != null)
		{
			Iterator<String> i = left.getAttributesResult().iterator(), j = null;
			String leftOne;
			// Each left result attribute is compared with every right one by exact string match;
			// the first match aborts the merge.
			while (i.hasNext())
			{
				j = right.getAttributesResult().iterator();
				leftOne = i.next();
				do
					while (j.hasNext())
						if (j.next().equals(leftOne)) 
						{
							JOptionPane.showMessageDialog(this,
									"<html>The two relations need to have distinct attributes.<br>Please use a tuple variable.",
									"Error", JOptionPane.ERROR_MESSAGE);
							setText(typeToString());
							setToolTipText(typeToStringSimple());
							attributes = new LinkedList<String>();
							return;
						}
				while (j.hasNext());
			}
			// Merged from the children's raw attribute lists rather than their result lists; the
			// parent is notified only on success.
			attributes = new LinkedList<String>(left.getAttributes());  //Attr = left ATTR
			attributes.addAll(right.getAttributes()); //costruisce una Collection dal contenuto di left e attr di right
			setText(typeToString());
			setToolTipText(typeToStringSimple());
			if (parent != null)
				parent.updateMenu(this);
		}
		else
		{
			// With one side missing, the node exposes no attributes.
			attributes = new LinkedList<String>();
			setText(typeToString());
			setToolTipText(typeToStringSimple());
		}
	}
	@Override
	public LinkedList<String> attributesTypeResult() {
		getAttributes();// Controllo la lista attributi nodo padre
		LinkedList<String> ResultAttrRight=new LinkedList<String>(); //result a parte di right
		attributesResult=new LinkedList<String>();
		if (left != null)
			attributesResult=left.attributesTypeResult();
		if (right != null)
			ResultAttrRight=right.attributesTypeResult();
		Iterator<String> i = ResultAttrRight.iterator();
		while(i.hasNext()){
			attributesResult.add(i.next());
		}
		return attributesResult;
	}
	@Override
	public LinkedList<String> getAttributesResult() {
		getAttributes();// Controllo la lista attributi nodo padre
		LinkedList<String> ResultAttrRight=new LinkedList<String>(); //result a parte di right
		LinkedList<String> attributesResult=new LinkedList<String>();
		if (left != null)
			attributesResult=left.attributesTypeResult();
		if (right != null)
			ResultAttrRight=right.attributesTypeResult();
		Iterator<String> i = ResultAttrRight.iterator();
		while(i.hasNext())
			attributesResult.add(i.next());
		return attributesResult;
	}
}
