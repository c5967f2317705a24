/*
 * Implements the restriction node of a logic plan tree. The user builds a condition either by
 * picking a first operand, an operator and a second operand in a popup, or by typing a whole
 * expression. parameters keeps four slots: 0 first operand, 1 operator, 2 second operand, 3 typed
 * expression, and a non-empty slot 3 takes precedence. updateMenu rebuilds the popup from the
 * child's attributes and clears any condition. itemStateChanged fills slots from menu choices and
 * calls generateTexts, which derives the HTML label, the tooltip and the public condition string.
 */
package mivalia;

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
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

public class LogicNodeRestriction extends LogicTreeNode {
	

	/**
	 * Holds the child's typed attribute result, replaced on each attributesTypeResult call.
	 */
	private LinkedList<String>attributesResult=new LinkedList<String>();
	/**
	 * Emptied on each attributesTypeResult call; getStringaSelect joins whatever it holds.
	 */
	private LinkedList<String> stringaSelect= new LinkedList<String>();
	private static final long serialVersionUID = -5273337584848144278L;
	public String condition ="";//variabile che assume le condizioni del select
	public boolean OperandGBY=true;//flag per l'operatore per capire se è una select tipo : Select A.bid=B.bid,aggregarefunzione(...)<costante che segue un group by 
	/**
	 * Bare attribute names that occur under more than one table in the child, so their label keeps
	 * the table prefix. updateMenu rebuilds it and generateTexts reads it.
	 */
	private LinkedList<String> needsPrefix;
	
	public LogicNodeRestriction(Font treeFont, LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
		
		this.arity=1;
		this.setSize(130,35);
		// The four slots must exist before any menu choice calls parameters.set, which would throw
		// on a shorter list.
		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("");
	}
	
	
	
private void generateTexts() {

	//Costruisce le etichette relative all'operatore 
	
	LinkedList<String>attributesResultGBY=new LinkedList<String>();
	
	String Ide="";
	String NewAggFunAlias="";
	LogicNodeGroupBy theGBYOp= null;
	//Cerco di capire il tipo di operando se è di un group by o altro
	if(this.right!=null){
		if(this.right instanceof LogicNodeGroupBy ){
			this.OperandGBY=true;
			theGBYOp=(LogicNodeGroupBy) this.right;
		}
		else
			this.OperandGBY=false;
	}
	
	if(this.left!=null){
		if(this.left instanceof LogicNodeGroupBy ){
			this.OperandGBY=true;
			theGBYOp=(LogicNodeGroupBy) this.left;
		}
		else
			this.OperandGBY=false;
	}
	
	
	// A typed expression wins over the three picked parts. The label escapes < and > because
	// setText receives HTML from typeToString, while the tooltip keeps the raw text.
	if (!parameters.get(3).equals("")) {
		String condForHTML = Utility_2.myReplaceAll("<", "&lt;", parameters.get(3));
		condForHTML = Utility_2.myReplaceAll(">", "&gt;", condForHTML);
		setText(typeToString()+" "+condForHTML); // sigma e' creato in typeToString
		setToolTipText(typeToStringSimple()+" "+parameters.get(3));
		
		// Below a group by, each result name of that child is rewritten in the condition to an
		// alias of the form _AGGREGATE<position>.<name>. For example, results [cnt, total] turn
		// cnt into _AGGREGATE0.cnt and total into _AGGREGATE1.total.
		if(this.OperandGBY){//entro solo se c'è il group by
			
			condition = parameters.get(3);
	
			attributesResultGBY = theGBYOp.getAttributesResult();
			Iterator<String> iGBY = attributesResultGBY.iterator();
			int id=0;
			while(iGBY.hasNext()){
				Ide = iGBY.next();
				NewAggFunAlias ="_AGGREGATE"+id+"."+Ide;
				condition=Utility_2.myReplaceAllToken(Ide, NewAggFunAlias, condition); 
				id++;
				
			}
		}
		
		else{
			// Without a group by child, condition is the expression in parentheses, e.g. "(a >
			// 3)".
			condition = "("+parameters.get(3)+")";
		}
		// Returning here keeps the three-part path below from overwriting the label and condition.
		return;
		
	}
	
	// Checks that parameters have been selected
	if (parameters.get(0).equals("") || parameters.get(2).equals("") || parameters.get(1).equals("")) {
		// Shows parameter menu
		popupMenu_1.setVisible(true);
	}
	
	
	//Costruisce l'etichetta in punta in termini di tipo, parametro operatore e parametro
	Iterator<String> i=parameters.iterator();
	// Parts are joined in slot order 0 to 3, each followed by a space; the empty slot 3 adds only
	// a trailing space.
	String buttonText="";
	String toolTipText="";
	String part="";
	
	while (i.hasNext()) {
			part=i.next();
			
			// Parts without a dot are operators or typed expressions; of these, only <, <> and <=
			// are rewritten to HTML entities in the label.
			if (!part.contains(".")) {
				
				if (part.equals("<")) {
					buttonText=buttonText+"&lt; ";
				} else if (part.equals("<>")) {
					buttonText=buttonText+"&lt;&gt; ";
				} else if (part.equals("<=")) {
					buttonText=buttonText+"&lt;= ";
				} else buttonText=buttonText+part+" ";
				
				
				toolTipText +=part+" ";
			} else {
				// A qualified part such as R.a is split at its dots. The label shows only a unless
				// a is in needsPrefix or R is among the correlations found for this node, while
				// the tooltip always shows R.a.
				StringTokenizer st2=new StringTokenizer(part,".");
				toolTipText +=part+" ";
				st2.nextToken();
				String txt=st2.nextToken();
				while (st2.hasMoreTokens()) {
					txt += "."+st2.nextToken();
				}
				
				
				if (needsPrefix.contains(txt) || Utility_2.findCorrelations(this).contains(Utility_2.prefix(part))) {
					buttonText=buttonText+part+" ";
				} else {
					buttonText=buttonText+txt+" ";
				}
				
				
			}
			
	}
	
	setText(typeToString()+" "+buttonText); // sigma e' creato in typeToString
	setToolTipText(typeToStringSimple()+" "+toolTipText);
	
	// Example: slots [R.a, <, S.b, ""] give the label text "a &lt; b" after sigma and the
	// condition "R.a < S.b  ".
	condition = toolTipText;//assegno le condizioni del select
	
}
	



public void itemStateChanged(ItemEvent e) {
	try {
		// The action command is split at colons. Its first token picks the slot, and for OP, P1
		// and P2 the second token is the value, so "P1:R.a" stores R.a in slot 0.
		JMenuItem radioButton=(JMenuItem)e.getItem();
		String upCmd=radioButton.getActionCommand();
		StringTokenizer st=new StringTokenizer(upCmd,":");
		String cmdPrefix=st.nextToken();
	
	if (e.getStateChange()==ItemEvent.SELECTED) {
		if (cmdPrefix.equals("EP1")) {
			
			String expression=JOptionPane.showInputDialog(this, "Enter expression for first parameter ", "Enter Expression", JOptionPane.QUESTION_MESSAGE);
			// Cancelling the dialog returns before generateTexts, so the slot and label stay as
			// they were.
			if (expression == null) return;
			parameters.set(0, expression);			
		
		} else if (cmdPrefix.equals("EP2")) {
			
			String expression=JOptionPane.showInputDialog(this, "Enter expression for second parameter ", "Enter Expression", JOptionPane.QUESTION_MESSAGE);
			if (expression == null) return;
			parameters.set(2, expression);			
		
		}else if (cmdPrefix.equals("EXPRESSION")) {
			
			String expression=JOptionPane.showInputDialog(this, "Enter expression for restriction condition ", "Enter Expression", JOptionPane.QUESTION_MESSAGE);
			if (expression == null) return;
			parameters.set(3, expression);					
		
		} else if (cmdPrefix.equals("OP")) {
			String op=st.nextToken();
			parameters.set(1, op);	
		} else if (cmdPrefix.equals("P1")) {
			parameters.set(0, st.nextToken());
		} else if (cmdPrefix.equals("P2")) {
			parameters.set(2, st.nextToken());
		}
		
	} else {
		
		// Deselection matters only for the Enter Condition checkbox: slot 3 is cleared, and the
		// label falls back to the three picked parts. Deselected radio items return at once, since
		// selecting another item in the same group fires its own SELECTED event.
		if (cmdPrefix.equals("EXPRESSION")) {

			parameters.set(3, "");
			
			
			if (parent !=null) parent.updateMenu(this);
			
			generateTexts();
			
			return;
			
			
		}
		return;
	}
	
	generateTexts();
	} catch (Exception ex) {
		
		Frame f=new Frame();
		f.setSize(200,200);
		
		StringWriter sw=new StringWriter();
		PrintWriter pw=new PrintWriter(sw);
		ex.printStackTrace(pw);
		ex.printStackTrace();
		new ExceptionMessageBox(f,sw.toString());

	
	}
}

	/**
	 * Returns an HTML prefix that leaves a <sub> tag open, so the text generateTexts appends shows
	 * as a subscript of sigma.
	 */
	public String typeToString() {
		
		return "<html><font face=\"Symbol\"><font size=+1>\u03c3 </font></font><sub>";

	}
	
	/**
	 * Plain-text symbol used for tooltips, which receive no HTML here.
	 */
	public String typeToStringSimple() {
		
		return "\u03c3  ";

	}
	
	/**
	 * Each rebuild discards the chosen condition: parameters and needsPrefix are recreated and
	 * condition is emptied before the parent is updated.
	 */
	public void updateMenu(LogicTreeNode child) {
		
		super.updateMenu(child);
		
		if (child==null) return;
		
		JMenuItem j=null;
		
		LinkedList<String> menuAttributes=null;
		
		parameters=new LinkedList<String>();
		needsPrefix=new LinkedList<String>();
		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("");
		attributes=child.getAttributes();
		
		setText(this.typeToString());
		setToolTipText(this.typeToStringSimple());
		condition = "";
		if (parent!=null) parent.updateMenu(this);

				
		if (child.getAttributes()!=null) {
		
			menuAttributes=child.getAttributes();
			
			Iterator<String> i=menuAttributes.iterator();
			
			// The popup holds a Condition submenu with First Parameter, Operator and Second
			// Parameter radio submenus, then a separator and the Enter Condition checkbox.
			popupMenu_1=new JPopupMenu();

			
			JMenu param1=new JMenu();
			JMenu operator=new JMenu();
			
			JMenu param2=new JMenu();
			
			param1.setText("First Parameter");
			operator.setText("Operator");
			param2.setText("Second Parameter");

			j = new JCheckBoxMenuItem();
			j.setText("Enter Condition");
			j.setActionCommand("EXPRESSION");
			j.addItemListener(this);
			
		
	
			JMenu cond=new JMenu();
			
			JSeparator sep= new JSeparator();
			
			cond.add(param1);
			cond.add(operator);
			cond.add(param2);
			cond.setText("Condition");
			
			
			popupMenu_1.add(cond);
			popupMenu_1.add(sep);
			
			popupMenu_1.add(j);
			

			this.addPopup(this, popupMenu_1);
			
			// Each submenu has its own ButtonGroup, so only one choice per slot is selected at a
			// time.
			ButtonGroup paramGroup1=new ButtonGroup();
			ButtonGroup paramGroup2=new ButtonGroup();
			ButtonGroup o=new ButtonGroup();
			
			boolean withPrefix = false;
			
			while (i.hasNext()){ 
					
					j=new JRadioButtonMenuItem();
					param1.add(j);
					paramGroup1.add(j);
					String attrtable=i.next();
					//separa il nome della tabella dall'attributo
					String prefix = Utility_2.prefix(attrtable);
					String suffix =Utility_2.suffix(attrtable);
					LinkedList<String>correlations= Utility_2.findCorrelations(this);
					
						// An attribute from a correlated table with no alias keeps its table
						// prefix; otherwise the first-parameter item shows the bare name.
						if (correlations.contains(prefix) && Utility_2.getAlias(attrtable, this).equals("")){
							j.setText(attrtable);
					}
						else{
							j.setText(suffix);
						}
						withPrefix = false;
						// Past the four blanks, parameters temporarily collects the bare names
						// seen so far. When a name repeats, this item shows the qualified name.
						// Earlier items in both submenus that still show only that name switch to
						// the qualified name read after the colon of their action command, and the
						// name goes into needsPrefix. For example, [R.a, S.a] leaves items R.a and
						// S.a in both submenus and needsPrefix [a].
						if (parameters.contains(suffix)) {
							j.setText(attrtable);
							for (int k=0; k<param1.getItemCount(); k++) {
							JMenuItem c= param1.getItem(k);
								if (c instanceof JMenuItem) {
									 JMenuItem cursor = ((JMenuItem)param1.getItem(k));
									 if (cursor.getText().equals(suffix)) { 
										 cursor.setText(cursor.getActionCommand().substring(cursor.getActionCommand().indexOf(':')+1)); 
										 withPrefix = true;
									 }
									 
								}
							}
						
							for (int k=0; k<param2.getItemCount(); k++) {
								JMenuItem c= param2.getItem(k);
									if (c instanceof JMenuItem) { 
										JMenuItem cursor = ((JMenuItem)param2.getItem(k));
										if (cursor.getText().equals(suffix)) {
											cursor.setText(cursor.getActionCommand().substring(cursor.getActionCommand().indexOf(':')+1)); 
											withPrefix= true;
										}
										
									}
								}
						
						}
						parameters.add(suffix);
						if (withPrefix) {
							needsPrefix.add(suffix);
							suffix = attrtable;
							
						}
						
						j.addItemListener(this);
					

					// The action command always carries the qualified name, which itemStateChanged
					// stores and the relabelling above reads back.
					j.setActionCommand("P1:"+attrtable);
					
					j=new JRadioButtonMenuItem();
					param2.add(j);
					paramGroup2.add(j);
					
					// The second-parameter label applies only the correlation test. suffix has
					// already been replaced by the qualified name when a repeat relabelled earlier
					// items.
					if(correlations.contains(prefix)){
						j.setText(attrtable);
					}else{
						j.setText(suffix);
					}
					j.addItemListener(this);
					j.setActionCommand("P2:"+attrtable);
				
			}
			
			
			// Each operand submenu ends with a separator and an Enter Expression item, whose EP
			// command prompts for free text.
			sep= new JSeparator();
			param2.add(sep);
			
			j = new JRadioButtonMenuItem();
			param2.add(j);
			paramGroup2.add(j);
			j.setText("Enter Expression");
			j.addItemListener(this);
			j.setActionCommand("EP2:Expression");
			
			sep= new JSeparator();
			param1.add(sep);
			
			j = new JRadioButtonMenuItem();
			param1.add(j);
			paramGroup1.add(j);
			j.setText("Enter Expression");
			j.addItemListener(this);
			j.setActionCommand("EP1:Expression");
										
			
			int k=0;
				// One operator item per entry of the inherited operators array, each with the
				// command OP:<operator>.
				for (k=0;k<operators.length; k++) {
					j=new JRadioButtonMenuItem();
					operator.add(j);
					o.add(j);
					j.setText(operators[k]);
					j.addItemListener(this);
					j.setActionCommand("OP:"+operators[k]);
				}
		

			// Resets parameters to four empty slots, dropping the bare names collected above so
			// they are not read as condition parts.
			parameters=new LinkedList<String>();
			parameters.add("");
			parameters.add("");
			parameters.add("");
			parameters.add("");
				
		}
	}
	
	
	/**
	 * Resets stringaSelect and attributesResult, then takes the child's result. When both children
	 * are set the left one is kept, since it is assigned last.
	 */
	public LinkedList<String> attributesTypeResult() {
		
		getAttributes();
		
		stringaSelect=new LinkedList<String>();
		
		attributesResult=new LinkedList<String>();
		
		
		
//	Salvo tutti gli attributi del figlio
		
		if (right!=null) attributesResult=right.attributesTypeResult();
		if (left!=null) attributesResult=left.attributesTypeResult();
		
		return attributesResult;
	}
	/**
	 * Prefers the left child and falls back to the right. With no child it returns an empty list
	 * held in a local that hides the field.
	 */
	public LinkedList<String> getAttributesResult() {

		
		getAttributes();
		
		LinkedList<String> attributesResult = new LinkedList<String>();
		
		//Salvo tutti gli attributi del figlio
		if (left!=null) attributesResult=left.getAttributesResult();
		else if (right!=null) attributesResult=right.getAttributesResult();
		
	
		
		return attributesResult;
	}
	
/**
 * Joins stringaSelect as a token list with ", " between items, so [a, b] becomes [a, ", ", b].
 * removeLast drops the trailing separator and is skipped on an empty list. attributesTypeResult
 * runs first and resets both fields.
 */
public LinkedList<String> getStringaSelect() {

		attributesResult = attributesTypeResult();
		
		LinkedList<String> res=new LinkedList<String>();
		
		Iterator<String> i = stringaSelect.iterator();
	
		
		while (i.hasNext()) {
			res.add(i.next());	
			res.add(", ");
		}
		if (!res.isEmpty()) res.removeLast();
		
		return res;
	}

}
