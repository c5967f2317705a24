/*
 * A single-input sort node for a logical query plan tree that lets the user pick sort attributes
 * and a direction from a popup menu built from the child's attributes. Chosen attributes are kept
 * in parameters as attribute/direction pairs, where "" means ascending and "DESC" means
 * descending. Each menu change rebuilds the node's label and tooltip. When the tree is queried,
 * the pairs are matched against the child's result attributes to produce sort clauses such as
 * "salary DESC". updateMenu must run with a non-null child before the attribute menu exists.
 */
package mivalia;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class LogicNodeOrderBy extends LogicTreeNode {
	private static final long serialVersionUID = 1155632765558423484L;
	/**
	 * Direction given to attributes ticked after this point; switching it does not change pairs
	 * already stored.
	 */
	private boolean ascend = true;
	/**
	 * Attribute suffixes shared by more than one child attribute, so the label must show them
	 * fully qualified.
	 */
	private LinkedList<String> needsPrefix = new LinkedList<String>();
	private LinkedList<String> attributesResult = new LinkedList<String>();
	/**
	 * Sort clauses rebuilt on each attributesTypeResult call, for example "emp.salary ASC".
	 */
	private LinkedList<String> stringaSelect = new LinkedList<String>();
	
	public LogicNodeOrderBy(Font treeFont, LogicPlanEditor _dialog)
	{
		super(treeFont, _dialog);
		// Sorting takes exactly one input node.
		arity = 1;
		setSize(130,35);
	}
	public String typeToString()
	{
		return "<html><font face=\"Times New Roman\"><font size=+1>"+"\u03C4 </font></font><sub>";
	}
	public String typeToStringSimple()
	{
		return "\u03C4  ";  //tau
	}
	/**
	 * Walks parameters two entries at a time (attribute, then direction) and appends "name DIR, "
	 * to both the HTML label and the plain tooltip. Each text is set only when it is longer than
	 * two characters, after its trailing ", " is cut.
	 */
	private void generateTexts() 
	{
		String buttonText;   //(TAU)
		String toolTipText;
		Iterator<String> i;
		
		buttonText = typeToString()+"<sub>";
		toolTipText = typeToStringSimple();	//button text senza i tag per gli item 
		
		i = parameters.iterator();
		while (i.hasNext()) 
		{
			String upCmd = i.next();
			// The first dot-separated token is dropped and the rest rejoined, so "emp.dept.id"
			// gives p1 = "dept.id".
			StringTokenizer st = new StringTokenizer(upCmd, ".");
			st.nextToken();
			String p1 = st.nextToken();
			while (st.hasMoreTokens())
				p1 += "."+st.nextToken();
			String direction = i.next();
			if (direction.equals(""))
				direction = "ASC";
			// The full qualified name is kept when its suffix is ambiguous or its prefix is a
			// correlation name in scope; otherwise only the short name is shown.
			if (needsPrefix.contains(p1)||Utility_2.findCorrelations(this).contains(Utility_2.prefix(upCmd)))
				buttonText += upCmd+" "+direction+", ";
			else
				buttonText += p1+" "+direction+", ";
			toolTipText += upCmd+" "+direction+", ";
		}
		if (buttonText.length()>2)
			setText(buttonText.substring(0, buttonText.length()-2));  //copia stringa
		if (toolTipText.length()>2)
			setToolTipText(toolTipText.substring(0, toolTipText.length()-2));
		
		System.out.println("\ngenerateTexts ORDERBY  buttonText: "+buttonText.substring(0, buttonText.length()-2));
		System.out.println("\ngenerateTexts ORDERBY toolTipText : "+toolTipText.substring(0, toolTipText.length()-2));
		System.out.println("\ngenerateTexts ORDERBY COSA DOVREBBE ESSERCI : "+getStringaSelect());
	}
	/**
	 * Handles both the direction radio items and the attribute check items, telling them apart by
	 * action command. Direction items start with ":" and only flip ascend.
	 */
	public void itemStateChanged(ItemEvent e) 
	{
		try
		{
			JMenuItem checkButton = (JMenuItem) e.getItem();
			String upCmd = checkButton.getActionCommand();
			if (upCmd.equals(":DESCEND"))
			{
				ascend = false;
				generateTexts();
				return;
			}
			if (upCmd.equals(":ASCEND"))
			{
				ascend = true;
				generateTexts();
				return;
			}
			// A newly ticked attribute is appended together with its direction, keeping the list
			// in pairs; an attribute already present is not added twice.
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				if (!parameters.contains(upCmd))
				{
					parameters.add(upCmd);
					if (ascend)
						parameters.add("");
					else
						parameters.add("DESC");
				}
			}
			else
			{
				// Unticking removes the direction at index+1 before the attribute, since removing
				// the attribute first would shift the direction to index. An attribute that is not
				// present is ignored.
				int index = parameters.indexOf(upCmd);
				if (index == -1)
					return;
				parameters.remove(index+1); // rimuove la direzione che segue l'attributo
				parameters.remove(upCmd);
			}
			generateTexts();
		}
		catch (Exception ex)
		{
			// Any failure is shown as a full stack trace in a message box owned by a new frame.
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();  //sw -> stringwriter
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}
		
	/**
	 * Rebuilds the popup from the child's attributes and clears any previous selection, then
	 * notifies the parent so that changes propagate up the tree.
	 */
	public void updateMenu(LogicTreeNode child)
	{
		super.updateMenu(child);
		if (child == null)
			return;
		LinkedList<String> menuAttributes = null;
		// The selection is reset because the child's attributes may have changed.
		parameters = new LinkedList<String>();
		needsPrefix = new LinkedList<String>();
		attributes = child.getAttributes();		
		setText(typeToString());
		setToolTipText(typeToString());
		if (parent != null)
			parent.updateMenu(this);
		if (child.getAttributes() != null) 
		{
			Component c;
			menuAttributes = child.getAttributes();
			System.out.println("\nupdateMenu ORDERBY  attributi menu : "+child.getAttributes());
			System.out.println("\nupdateMenu ORDERBY NEL MENU SI DOVREBBERO VEDERE QUESTI : "+child.attributesTypeResult());
			final Iterator<String> i = menuAttributes.iterator();
			// A fresh popup replaces the previous one, so menu items from an earlier child are
			// dropped.
			popupMenu_1 = new JPopupMenu();
			addPopup(this, popupMenu_1);
			final ButtonGroup ad = new ButtonGroup();
			final JMenu admenu = new JMenu();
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
			admenu.setText("Direction");
			popupMenu_1.add(admenu);
			final JMenu att = new JMenu();
			att.setText("Attributes");
			popupMenu_1.add(att);
			while (i.hasNext())      //i figlio
			{
				String attrtable=i.next();   //si aggiunge nel menu quindi può essere solo attr figlio
				// Attributes of a projection's row table that have no alias are left out of the
				// menu.
				if(Utility_2.prefix(attrtable).startsWith("_Projection") && Utility_2.getAlias(attrtable,this).equals(""))
						continue;    //salta tabella righe e continua i successivi
				j = new JCheckBoxMenuItem();
				att.add(j);
				String prefix = Utility_2.prefix(attrtable);
				String suffix = Utility_2.suffix(attrtable);
				LinkedList<String> correlations = Utility_2.findCorrelations(this);
				if(correlations.contains(prefix) && Utility_2.getAlias(attrtable,this).equals("") )
					j.setText(refactorText(attrtable));
				else
				j.setText(refactorText(suffix));
				// A suffix seen before means two child attributes share a short name, for example
				// "a.id" and "b.id". The new item shows its full name, and an earlier item whose
				// text equals the suffix is renamed from its action command.
				if (parameters.contains(suffix))
				{
					needsPrefix.add(suffix);
					j.setText(attrtable);
					for (int k = 0; k<att.getItemCount(); k++)
					{
						c = att.getItem(k);
						if (c instanceof JMenuItem) 
						{
							JMenuItem cursor = (JMenuItem) att.getItem(k);
							if (cursor.getText().equals(suffix))
								cursor.setText(refactorText(cursor.getActionCommand()));
						}
					}
				}
				parameters.add(suffix);
				j.addItemListener(this);
				j.setActionCommand(attrtable);
			}
			parameters = new LinkedList<String>(); //impostazioni iniziali
		}
	}
	/**
	 * Fetches the child's result attributes, then builds stringaSelect from the
	 * attribute/direction pairs. An attribute the child reports verbatim keeps its full name, and
	 * any other is reduced to its suffix. The child's list is returned unchanged, because sorting
	 * does not alter the set of attributes.
	 */
	public LinkedList<String> attributesTypeResult() {  
		getAttributes();// Controllo la lista attributi nodo padre
		
		stringaSelect = new LinkedList<String>();
		attributesResult = new LinkedList<String>();
		String nextattrThis; // contiene l'ordinamento
		left = getLeft();
		right = getRight();
		if (right != null)
			attributesResult=right.attributesTypeResult();
		// Called after the right child, so a left child's result wins if both exist.
		if (left != null)
			attributesResult=left.attributesTypeResult();
		Iterator<String> i = parameters.iterator();
		while (i.hasNext()) 
		{
			String attrThis = i.next(); 
			nextattrThis = "";
			
			if(attributesResult.contains(attrThis))
				{
				if (i.next().equals(""))
					stringaSelect.add(attrThis+" ASC");
				else
					stringaSelect.add(attrThis + " DESC");
				}
			else
			{	
				nextattrThis = i.next();
				if (nextattrThis.equals(""))
					stringaSelect.add(Utility_2.suffix(attrThis)+" ASC");
				else
					stringaSelect.add(Utility_2.suffix(attrThis)+ " DESC");
			}
		}
		System.out.println("SORT attributesTypeResult, attributesResult: " + attributesResult);
		System.out.println("SORT attributesTypeResult, stringaSelect: " + stringaSelect);
		return attributesResult;
	} 
	/**
	 * Same pairing as attributesTypeResult, but it asks the child through getAttributesResult and
	 * returns a local list, leaving the attributesResult field untouched.
	 */
	@Override
	public LinkedList<String> getAttributesResult() {
		// controllo gli attributi: tabella righe di projection, tuple..
		getAttributes();// Controllo la lista attributi nodo padre
		
		stringaSelect = new LinkedList<String>();
		LinkedList<String> attributesResult = new LinkedList<String>();
		String nextattrThis; // contiene l'ordinamento
		left = getLeft();
		right = getRight();
		if (right != null)
			attributesResult=right.getAttributesResult();
		if (left != null)
			attributesResult=left.getAttributesResult();
		Iterator<String> i = parameters.iterator();
		while (i.hasNext()) 
		{
			String attrThis = i.next();
			nextattrThis = "";
			if(attributesResult.contains(attrThis))
				{
				if (i.next().equals(""))
					stringaSelect.add(attrThis+" ASC");
				else
					stringaSelect.add(attrThis + " DESC");
				}
			else
			{	
				nextattrThis = i.next();
				if (nextattrThis.equals(""))
					stringaSelect.add(Utility_2.suffix(attrThis)+" ASC");
				else
					stringaSelect.add(Utility_2.suffix(attrThis)+ " DESC");
			}
		}
		System.out.println("SORT attributesTypeResult, attributesResult: " + attributesResult);
		System.out.println("SORT attributesTypeResult, stringaSelect: " + stringaSelect);		
		return attributesResult;
	}
	
	/**
	 * Refreshes the clauses and interleaves ", " separators, dropping the last one: ["a ASC", "b
	 * DESC"] becomes ["a ASC", ", ", "b DESC"].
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
