package mivalia;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * @brief	This class stores the environment, which is a list of Expression objects
 * 			each one describing a particular unnamed column projection
 */
public class Environment implements Serializable {
	private static final long serialVersionUID = 1499453805445351537L;
	/**
	 * Searches go in insertion order, and the first match wins.
	 */
	private LinkedList<Expression> expressions = new LinkedList<Expression>();
			
	/**
	 * @brief      Creates a new Expression and appends it to the environment
	 * @param _expr Expression to also be used for aliases
	 * @param _name Descriptive name
	 */
	public void addExpression(String _expr, String _name, int _id) {
		Expression e = new Expression(_expr, _name, _id);
		expressions.add(e);
	}
	
	
	
	/**
	 * @brief		Creates a new alias for a given expression
	 * @param expr	Expression to use as a reference or descriptive name too
	 * @param alias	Alias to refer to the expression
	 */
	public void addAlias(String expr, String alias) {
		for(Iterator<Expression> i = expressions.iterator(); i.hasNext();) {
			Expression e = i.next();
			
			// Only the first expression known by expr gets the alias; if none matches, the alias
			// is dropped silently.
			if(e.aka(expr)) {
				e.addAlias(alias);
				break;
			}
		}
	}
	
	
	/**
	 * @brief		Returns last alias of the expression sharing the same prefix
	 * @param name 	Column name
	 * @return 		Last alias declared, or descriptive name if no aliases were declared
	 */
	public String getLastExprAlias(String name) {
		// Matches by table prefix, so with several expressions sharing a prefix, the earliest
		// added one answers.
		String prefix = Utility_2.prefix(name);
		
		for(Iterator<Expression> i = expressions.iterator(); i.hasNext();) {
			Expression e = i.next();
			
			if(e.akaPrefix(prefix)) {
				if(e.aliases.size() > 0)
					return e.aliases.getLast();
				else
					return e.getName();
			}
		}
		
		return "";
	}
	
	
	
	/**
	 * @brief		Returns an expression referred from one of its column
	 * @param prefix Column prefix
	 * @return		The related Expression itself, NOT a copy
	 */
	public Expression getExpressionFromPrefix(String prefix) {
		for(Iterator<Expression> i = expressions.iterator(); i.hasNext();) {
			Expression e = i.next();
			
			if(e.akaPrefix(prefix))
				return e;
		}
		
		return null;
	}
	
	
	
	/**
	 * @brief		Returns the expression of an identified column on demand
	 * @param 		name Column name
	 * @return		Said expression
	 */
	public String getExpression(String name) {
		for(Iterator<Expression> i = expressions.iterator(); i.hasNext();) {
			Expression e = i.next();
			
			if(e.aka(name))
				return e.getExpression();
		}
		
		// An empty string means "not found"; callers cannot tell that apart from an expression
		// that really is empty.
		return "";
	}
	
	
	
	/**
	 * @brief		Returns an Expression object when its name or alias is provided
	 * @param 		name Column alias or name
	 * @return		Expression described by referenced input argument
	 */
	public Expression getExprAsExpr(String name) {
		for(Iterator<Expression> i = expressions.iterator(); i.hasNext();) {
			Expression e = i.next();
			
			if(e.aka(name))
				return e;
		}
		
		return null;
	}
	
	
	
	/**
	 * @brief		Removes an expression by its name or alias, including all its aliases
	 * @param name	Expression alias or name
	 */
	public void removeExpression(String name) {
		Expression e = null;
		Expression theoneimlookingfor = null;
		
		// Unlike the other lookups, the loop keeps the last match, so with duplicate names the
		// most recently added expression is removed.
		for(Iterator<Expression> i = expressions.iterator(); i.hasNext();) {
			e = i.next();
			
			if(e.aka(name)) 
				theoneimlookingfor = e;
		}
		
		if(theoneimlookingfor != null)
			expressions.remove(theoneimlookingfor);
	}
	
	
	
	public int getExprId(String name) {
		for(Iterator<Expression> i = expressions.iterator(); i.hasNext();) {
			Expression e = i.next();
			
			if(e.aka(name)) 
				return e.id;
		}
		
		// -1 marks an unknown name.
		return -1;
	}
	
	
	
	
	
	///////////////////////////////////////////////////////
	////////////
	////////////	GETTERS AND SETTERS
	////////////
	///////////////////////////////////////////////////////
	public LinkedList<Expression> getExpressionList() {
		return expressions;
	}
	
	public void setExpressionList(LinkedList<Expression> exp) {
		// Stores the caller's list itself, so later changes to it affect this environment too.
		this.expressions = exp;
	}

}
