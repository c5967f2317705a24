/*
 * Implements the rename node of a logic plan tree. It shows a popup listing the child's qualified
 * attributes and their table prefixes, and lets the user rename one attribute or a whole table
 * prefix. updateMenu must run first, because it fills attributes, oldattributes and parameters
 * from the child and builds the menu whose action commands actionPerformed reads. In oldattributes
 * and parameters, each position holds an original name and its new name, which is empty while
 * unchanged. attributes holds the current qualified names, without the extra table entries.
 */
package mivalia;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class LogicNodeRename extends LogicTreeNode {

	private static final long serialVersionUID = 1063351071898771700L;

	
	public LogicNodeRename(Font treeFont, LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
		
		this.arity=1;
	}
	
	/**
	 * Runs when a menu item is chosen, and only when updateMenu has already filled the lists and
	 * built the menu.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
		JMenuItem menuItem=(JMenuItem)e.getSource();
		String renamed;
		String table;
		String upCmd=menuItem.getActionCommand();
		StringTokenizer st;
		// A dotted command such as "R.a.b" names one attribute: the first token is the table, and
		// the rest rejoined with dots is the attribute "a.b". A command with no dot names a whole
		// table prefix and leaves table empty.
		if (upCmd.contains(".")) {
			st=new StringTokenizer(upCmd,".");
			table=st.nextToken();
			String attrName=st.nextToken();
			while (st.hasMoreTokens()) attrName+="."+st.nextToken();
			renamed=JOptionPane.showInputDialog(this, "Enter new name for "+attrName+ " from "+ upCmd, "rename", JOptionPane.QUESTION_MESSAGE);
		} else {
			renamed=JOptionPane.showInputDialog(this, "Enter new name for "+upCmd, "rename", JOptionPane.QUESTION_MESSAGE);
			table="";
		}
		
		// Cancel gives null and an empty entry gives ""; in both cases every list and label stays
		// untouched.
		if (renamed==null) return;
		if (renamed.length()==0) return;
		// The lookup uses the menu's original text, not the current name, so an item renamed twice
		// still finds its slot.
		int renamedIndex=oldattributes.indexOf(upCmd); 
		if (renamedIndex==-1) return;
		// The table comes from the current attribute, not the command, so an attribute rename
		// keeps any table rename already applied to its prefix.
		if (!table.equals("")) {
			String current=attributes.get(renamedIndex);
			table=current.substring(0, current.indexOf("."));
		}
		// For a table rename, any attribute already carrying the new prefix is a clash. For an
		// attribute rename, only another attribute with the same qualified name is one, so
		// renaming an attribute to its own name passes.
		boolean duplicate=false;
		for (int k=0; k<attributes.size(); k++) {
			if (table.equals("")) {
				if (new StringTokenizer(attributes.get(k),".").nextToken().equals(renamed)) duplicate=true;
			} else if (k!=renamedIndex && attributes.get(k).equals(table+"."+renamed)) duplicate=true;
		}
		if (duplicate) {
			JOptionPane.showMessageDialog(this,"Duplicate name");
			return;
		}
		
		// oldPrefix is the name now in use: the earlier new name if this item was renamed before,
		// otherwise its original text. This lets a second table rename find attributes that the
		// first one already rewrote.
		String oldPrefix=parameters.get(renamedIndex).equals("") ? oldattributes.get(renamedIndex) : parameters.get(renamedIndex);
		parameters.set(renamedIndex, renamed);
		
		// Example: attributes [R.a, R.b, S.c] with table R renamed to T give oldPrefix R, and the
		// loop yields [T.a, T.b, S.c]. Each matched entry becomes the new prefix plus its second
		// dot token.
		if (table.equals("")) {
			menuItem.setText(oldattributes.get(renamedIndex)+" AS "+renamed);
			for (int k=0; k<attributes.size(); k++) {
				st=new StringTokenizer(attributes.get(k),".");
				if (st.nextToken().equals(oldPrefix)) {
					attributes.set(k, renamed+"."+st.nextToken());
				}
			}
		} else {

			menuItem.setText(oldattributes.get(renamedIndex)+ " AS " +table+"."+renamed);
			attributes.set(renamedIndex, table+"."+ renamed);
		}

		
		// The label lists every non-empty new name after its original, separated by commas, e.g.
		// "δ  R AS T, S.c AS S.d". The first branch only avoids a leading comma.
		Iterator<String> i=parameters.iterator();
		String parametersA="";
		String param;
		int idx=0;
		while (i.hasNext()) {
			param=i.next();
			if (!parametersA.equals("")) {
				if (!param.equals("")) parametersA=parametersA+", "+oldattributes.get(idx)+" AS "+param;
			} else {
				if (!param.equals("")) parametersA=oldattributes.get(idx)+ " AS " +param;
			}
			
			idx++;
		}
		
		setText(typeToString()+" "+parametersA);
		setToolTipText(typeToString()+" "+parametersA);
		} catch (Exception ex) {
			
			// Any failure, including a ClassCastException when the event source is not a menu
			// item, is shown as a stack trace in an ExceptionMessageBox and also printed to
			// standard error.
			Frame f=new Frame();
			f.setSize(200,200);
			
			StringWriter sw=new StringWriter();
			PrintWriter pw=new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f,sw.toString());

		
		}

	}
	
	public String typeToString() {
		
		return "\u03b4 ";

	}
	
	/**
	 * Rebuilds the node from the child. Earlier renames are discarded, because every list is
	 * recreated from the child's attributes.
	 */
	public void updateMenu(LogicTreeNode child) {
		
		super.updateMenu(child);
		
		if (child==null) return;
		
		LinkedList<String> menuAttributes=null;
		
		attributes=child.getAttributes();
		oldattributes=new LinkedList<String>(attributes);
		parameters=new LinkedList<String>();
		
		
		setText(this.typeToString());
		setToolTipText(this.typeToString());
		
		
		// The parent is notified after attributes is set but before the menu exists, so it is
		// handed this node with the child's names unchanged.
		if (parent!=null) parent.updateMenu(this);
		
				
		if (child.getAttributes()!=null) {
		
			menuAttributes=new LinkedList<String>(child.getAttributes());
			
			// For each attribute one empty parameter is added, and for each first-seen table
			// prefix one more, with the prefix appended to menuAttributes and oldattributes. For
			// example, [R.a, R.b, S.c] gives menu items R.a, R.b, S.c, R, S and five empty
			// parameters.
			Iterator<String> i=attributes.iterator();

			while (i.hasNext()) {
				String att=i.next();
				parameters.add("");
				StringTokenizer st=new StringTokenizer(att,".");
				att=st.nextToken();
				if (!menuAttributes.contains(att)) {
					menuAttributes.add(att);
					parameters.add("");
					oldattributes.add(att);
				}
			
		
			}
			
			
			JMenuItem j=null;
		
			i=menuAttributes.iterator();
			
			this.popupMenu_1=new JPopupMenu();
			this.addPopup(this, popupMenu_1);
			
				while (i.hasNext()) {
					j=new JMenuItem();
					this.popupMenu_1.add(j);
					// Each item's text and action command are the same name; actionPerformed uses
					// it as the lookup key into oldattributes and later changes the text to "old
					// AS new".
					String attrtable=i.next();
					j.setText(attrtable);
					j.addActionListener(this);
					j.setActionCommand(attrtable);		
				
			}
			
		}
	}
}
