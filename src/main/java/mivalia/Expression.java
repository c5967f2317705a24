package mivalia;

import java.awt.Frame;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.LinkedList;

public class Expression implements Serializable, Cloneable {
	private static final long serialVersionUID = 3016519034590706426L;
	
	private String expr;						//Expression assigned to this attribute
	protected LinkedList<String> aliases;		//Aliases of the expression column
	private String fullname;					//This attribute's full descriptive name
	protected int id;							//Expression ID
	
	
	//Constructor
	public Expression(String _expression, String _fullname, int _id) {
		expr = _expression;
		fullname = _fullname;
		aliases = new LinkedList<String>();
		id = _id;
	}
	
	
	
	//Add aliases
	public void addAlias(String alias) {
		aliases.add(alias);
	}
	
	
	
	//Verify if referenced by name
	boolean aka(String alias) {
		// The full name is compared ignoring case, but aliases are compared with case.
		if(alias.equalsIgnoreCase(fullname))
			return true;
		
		if(aliases.indexOf(alias) != -1)
			return true;
		
		return false;
	}
	
	
	//Verify if referenced by prefix(table name)
	boolean akaPrefix(String prefix) {
		if(prefix.equals(Utility_2.prefix(fullname)))
			return true;
		
		return false;
	}
	
	
	//Getters
	public String getName() {return fullname;}
	public String getExpression() {return expr;}
	
	protected void modifyExpression(String newExpr) {expr = newExpr;}
	
	public LinkedList<String> getAliases() {return aliases;}
	
	
	
	//Clones this object, copying the alias list
	@Override
	public Object clone() {
				
		try {
			Expression cloned = (Expression)super.clone();
			// The alias list is copied so that adding an alias to the clone leaves the original
			// alone; expr and fullname are immutable strings.
			cloned.aliases = new LinkedList<String>(aliases);
			
			return cloned;
		}
		catch(CloneNotSupportedException ex) {
			// Because the class is Cloneable, this branch is not reached in practice; it only
			// shows the trace in a dialog.
			Frame f = new Frame();
			f.setSize(200, 200);
			
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			
			new ExceptionMessageBox(f, sw.toString());
			
			return null;
		}
	}
	
}
