/*
 * A leaf node of the plan tree that stands for one stored relation. The user picks a table from a
 * popup listing dialog.tables(), and the node then loads that table's columns as "table.column"
 * attributes. An optional tuple variable, entered through "Tuple Variable", renames those
 * prefixes. parameters holds [table] or [alias, table], so the table name is always last. Each
 * change calls parent.updateMenu so that nodes above rebuild their menus.
 */
package mivalia;

import catalog.GC_SYSCOLS;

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

public class LogicNodeRelation extends LogicTreeNode 
{
	
	private LinkedList<String> attributesResult = new LinkedList<String>();
	private LinkedList<String> stringaSelect = new LinkedList<String>();
	private static final long serialVersionUID = 2611152133607705386L;
	private JMenuItem AS;
	
	public LogicNodeRelation(Font treeFont, LogicPlanEditor _dialog)
	{
		super(treeFont, _dialog);
		arity = 0;    //foglie prive di figli
		setSize(130,35);
		// One menu item per user table, each carrying the table name as its action command.
		LinkedList tables = dialog.tables();   //tabelle utente
		Iterator i = tables.iterator();
		JMenuItem j;
		JMenu rel = new JMenu();
		rel.setText("Relation");
		while (i.hasNext())
		{
			j = new JMenuItem();  
			rel.add(j);
			String table = (String)i.next();
			j.setText(table);
			j.addActionListener(this);
			j.setActionCommand(table);
		}
		popupMenu_1.add(rel); 
		// Stays disabled until a relation has been chosen, since the alias prompt needs
		// parameters.getLast().
		AS = new JMenuItem();
		popupMenu_1.add(AS);  //_AS
		AS.setText("Tuple Variable");
		AS.addActionListener(this);
		AS.setActionCommand("_AS");
		AS.setEnabled(false);
	}

	/**
	 * Last entry, because an alias is inserted in front of the table name.
	 */
	public String getTableName()
	{
		if (parameters.isEmpty()) //nessuna relazione scelta
			return "";
		return (String)parameters.getLast();
	}

	/**
	 * Non-null only when an alias has been added ahead of the table name.
	 */
	public String getCorrelation()
	{
		if (parameters.size() > 1)     //dimensione parametri
			return (String)parameters.getFirst();
		else
			return null;
	}
	
	/**
	 * "_AS" sets a tuple variable for the current table; any other command selects a new table and
	 * resets the node.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			String upCmd = e.getActionCommand();
			if (upCmd.equals("_AS")) 
			{
				//Variabili di tupla (AS)
				String expression = JOptionPane.showInputDialog(this, new StringBuilder("Enter name for ").append((String)parameters.getLast()).toString(), "Enter Name", JOptionPane.QUESTION_MESSAGE);
				
				// A cancelled dialog leaves the node unchanged.
				if (expression == null)
					return;
				// Read before the alias is inserted, so this is the prefix currently on the
				// attributes.
				String oldtext = (String)parameters.getFirst();
				setText(new StringBuilder("<html><center>").append((String)parameters.getLast()).append(" ").append(expression).toString());
				setToolTipText(new StringBuilder(String.valueOf((String)parameters.getLast())).append(" AS ").append(expression).toString());
				parameters.addFirst(expression);
				if (oldtext.indexOf("(View)") != -1)
					oldtext = oldtext.substring(0, oldtext.indexOf("(View)"));
				String newattr;
				// Replaces the first occurrence of the old prefix in each attribute, so with alias
				// "e", "emp.salary" becomes "e.salary".
				for (int k = 0; k < attributes.size(); k++) 
				{
					newattr = ((String)attributes.get(k)).replaceFirst(oldtext, expression);  //correlazione
					attributes.set(k, newattr);  //elemeneo attr = a newattr e memorizzato nella lista
				}
				
				if (parent != null)
					parent.updateMenu(this);
				return;
			}
			
			// Caso relations del nodo albero1
			attributes = new LinkedList<String>();
			// Picking a table discards any earlier alias and columns.
			parameters = new LinkedList<String>();
			// A view's menu entry carries "(View)", which is cut off, so "V1(View)" is stored as
			// "V1".
			if (upCmd.indexOf("(View)") != -1)
				upCmd = upCmd.substring(0, upCmd.indexOf("(View)"));
			setText(new StringBuilder("<html><center>").append(upCmd).toString());  //<html>centrato con upcmd 
			setToolTipText(upCmd);
			parameters.add(upCmd);
			Iterator<String> i;
			// Column names come from the catalog and are qualified with the table name, so "id"
			// becomes "emp.id".
			Vector attributesJRS = GC_SYSCOLS.getAttrRel(upCmd);
			i = attributesJRS.iterator();
			while (i.hasNext())
				attributes.add(new StringBuilder(String.valueOf(upCmd)).append(".").append((String)i.next()).toString());
			AS.setEnabled(true);
			
			if (parent != null)
				parent.updateMenu(this);
		}
		catch (Exception ex)  //stringwriter + printwriter
		{
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();  //sw -> stringwriter
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}

	public String typeToString()
	{
		return "<html>RelationName";
	}

	/**
	 * With parameters ["e", "emp"] this returns "emp e"; with none it returns "Relation".
	 */
	public String typeToStringSimple()
	{
		String res = "";
		
		if (parameters.isEmpty())
			res = "Relation";
		else
			res = getTableName(); //altrimenti nome tabella (alias la seguono)
		if (getCorrelation() != null)
			res = new StringBuilder(String.valueOf(res)).append(" ").append(getCorrelation()).toString();  //concateno correlazioni, alias
		return res;
	}
		
	@Override
	public LinkedList<String> attributesTypeResult() {
		LinkedList<String> attr = getAttributes(); //Controllo la lista attributi nodo padre
		stringaSelect = new LinkedList<String>();
		attributesResult = new LinkedList<String>();
		
		String var = getCorrelation();// Controllo correlazione nel nodo correlato al relation
		if (var!=null)  //tab r.attr
			attributesResult=attr;
		else		   //t.attr senza prefisso
			attributesResult= Utility_2.mapSuffix(attr);
		
		stringaSelect= attributesResult;
		return attributesResult;
	}
	@Override
	public LinkedList<String> getAttributesResult() {
		LinkedList<String> attr = getAttributes();
		LinkedList<String> attributesResult=new LinkedList<String>();
		
		String var = getCorrelation();// Controllo correlazione nel nodo correlato al relation
		if (var!=null)  //tab r.attr
			attributesResult=attr;
		else		   //t.attr senza prefisso
			attributesResult= Utility_2.mapSuffix(attr);
			
		return attributesResult;
	}
	
	/**
	 * Joins the current attributes with ", " entries between them, dropping the final separator.
	 */
	public LinkedList<String> getStringaSelect()
	{
		LinkedList<String> res=new LinkedList<String>();
		attributesResult=attributesTypeResult();
		Iterator<String> i=stringaSelect.iterator();
		while(i.hasNext())
		{
			res.add(i.next());
			res.add(", ");
		}
		if(!res.isEmpty())
			res.removeLast();
		return res;
	}
}
