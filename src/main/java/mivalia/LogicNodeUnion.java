/*
 * Implements the union node of a logic plan tree, a set operator with two children. updateMenu
 * checks compatibility: the attribute names and attribute types of the two children are each
 * compared with VectorUtility.areEquals. Only when both match does the node take the left child's
 * attributes and notify its parent; otherwise it keeps no attributes and reports a type error. The
 * result-attribute queries delegate to the right child.
 */
package mivalia;

import java.awt.Font;
import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Vector;

import meldaLio.Errors;
import meldaLio.VectorUtility;

public class LogicNodeUnion extends LogicTreeNode {

	private static final long serialVersionUID = 101854219514107705L;
	/**
	 * Holds the last result of attributesTypeResult.
	 */
	private LinkedList<String> attributesResult=new LinkedList<String>();

	public LogicNodeUnion(Font treeFont, LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
		
		this.arity=2;
		this.setSize(130, 35);
	}
	
	public String typeToString() {
		return "<html><font face=\"Times New Roman\"><font size=+1>\u222a</font></font>";

	}
	
	public String typeToStringSimple() {
		
		return "\u222a ";

	}
	
	public void updateMenu(LogicTreeNode child) {
		
		super.updateMenu(child);
		
		if (child==null) return;
		
		
		// With either child missing, the node keeps no attributes and does not notify its parent.
		if (left!=null && right!=null) {
			
			LinkedList<String> sortedLeft=null;
			LinkedList<String> sortedRight=null;
			
			try {

			Vector attrOpE = vectorFromLinkedList(left.getAttributes());
			Vector attrOpI = vectorFromLinkedList(right.getAttributes());
			
			
			
			// Names and types are compared as two separate vectors, both built in order from each
			// child's attribute list.
			boolean attributiUguali=VectorUtility.areEquals (attrOpE, attrOpI);//confronto per unione solo i nome degli attributi
			
			Vector tipoOpE=vectorFromLinkedList(Utility_2.getAttributeTypes(left.getAttributes(), this));
			Vector tipoOpI=vectorFromLinkedList(Utility_2.getAttributeTypes(right.getAttributes(), this));
		
			
			
			boolean tipiUguali=VectorUtility.areEquals (tipoOpE,tipoOpI);//confronto i tipi degli attributi
			
			if (attributiUguali && tipiUguali ) {
				// The left child's attribute list becomes this node's output, and the parent is
				// rebuilt from it.
				attributes=left.getAttributes();
				setText(this.typeToString());
				setToolTipText(typeToStringSimple());
				if (parent !=null) parent.updateMenu(this);
				return;
			}else{
				// On a mismatch, each side is described as "{( name type, ... )}", e.g. "{( R.a
				// int, R.b varchar )}", and substring strips the final ", ". A side with no
				// attributes becomes "{ )}".
				String TIPOE="{( ";
				String TIPOI="{( ";
				for(int i=0; i<attrOpE.size(); i++){
					TIPOE+=attrOpE.elementAt(i)+" "+tipoOpE.elementAt(i)+", ";	
				}
				TIPOE = TIPOE.substring(0,TIPOE.length()-2)+" )}";
				for(int i=0; i<attrOpI.size(); i++){
					TIPOI+=attrOpI.elementAt(i)+" "+tipoOpI.elementAt(i)+", ";
				}
				TIPOI = TIPOI.substring(0,TIPOI.length()-2)+" )}";
				Errors.typeError("Set operator types",TIPOE, TIPOI);
				setText(this.typeToString());
				setToolTipText(typeToStringSimple());
				// The attribute list is emptied, and the parent is not notified on this path.
				attributes=new LinkedList<String>();
				return;
				
			
			}
			
			
			} catch (Exception ex) {
				// An exception during the check is shown as a stack trace in an
				// ExceptionMessageBox and also printed to standard error.
				Frame f=new Frame();
				f.setSize(200,200);
				
				StringWriter sw=new StringWriter();
				PrintWriter pw=new PrintWriter(sw);
				ex.printStackTrace(pw);
				ex.printStackTrace();
				new ExceptionMessageBox(f,sw.toString());
			
			
			}
			
			
		} else { 			
			attributes=new LinkedList<String>();
			setText(this.typeToString());
			setToolTipText(typeToStringSimple());		
		}
		
	}
	
	/**
	 * Only the right child's result is used; with no right child an empty list is returned.
	 */
	public LinkedList<String> attributesTypeResult() {

		getAttributes();
		attributesResult=new LinkedList<String>();
		
		//Salvo tutti gli attributi del figlio
		
		if (right!=null) attributesResult=right.attributesTypeResult();
		
		return attributesResult;
	}
	/**
	 * Uses the same delegation to the right child, but returns a new local list rather than the
	 * field.
	 */
	public LinkedList<String> getAttributesResult() {

		getAttributes();
		LinkedList<String> attributesResult=new LinkedList<String>();
		//Salvo tutti gli attributi del figlio
	
		if (right!=null) attributesResult=right.getAttributesResult();
		
		return attributesResult;
	}
	
}
