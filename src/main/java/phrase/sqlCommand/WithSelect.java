/*
 * Models a WITH query in which each named subquery is wrapped in a temporary CreateView ahead of a
 * main select. check refuses names already in the catalog, then checks, evaluates and registers
 * each view as a temporary view name before checking the main select. eval, the condition
 * accessors, normalisation, table listing and query translation all delegate to the main select.
 * toString, toPrint and toWindow render the WITH list followed by the main query.
 */
package phrase.sqlCommand;

import GestConc.DeadlockException;

import InterpreteSQL.Main;

import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import opt.QueryInfo;

import phrase.Expression;

import meldaLio.Errors;

import type.Type;

import value.Value;

import windows.MyPrintWriter;

public class WithSelect extends Select {
	/**
	 * The main query; names and selects are parallel lists, and views holds one CreateView built
	 * from each name and select pair.
	 */
	Select select;
	Vector<String> names = new Vector<String>();
	Vector<Select> selects = new Vector<Select>(); 
	Vector<CreateView> views = new Vector<CreateView>();
	
	
	public WithSelect(Select select,MyPrintWriter output, Vector names, Vector viewsSelects) throws Exception {
		this.names=names;
		this.output=output;
		this.selects=viewsSelects;
		this.select = select;
		int i = 0;
		for(String name: this.names){
			// The view for the i-th name uses the i-th select with an empty column list and a true
			// final flag, so selects needs at least as many entries as names.
			this.views.add(new CreateView(name ,new Vector(),selects.get(i),output,true));
			i++;
		}
	}
	public String toString(){
		StringBuffer SB = new StringBuffer();
		
		SB.append("WITH ");
		int i =0;
		for(String n : names){
			if(i>0){
				SB.append(", ");
			}
			// For one name v with subquery S this gives "WITH ( v AS S )", followed directly by
			// "select " and the main query text without its SELECT keyword.
			SB.append("( "+n+" AS "+ selects.get(i) +" )");
			i++;
		}
		SB.append("select ");
		
		SB.append(" "+select.toStringWithoutSelect());
		return SB.toString();	
	}
	
	@Override
	public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		
		
		for(int x=0;x<dist; x++)
		    SB.append(" ");
		String spazi = SB.toString();
		String spazi5 = spazi + "     ";
					 
		output.append( spazi + "WITH ");
		int i =0;
		// The first definition is preceded by two spaces and later ones by ", "; each subquery
		// prints at dist+5 between parentheses on lines indented by five extra spaces.
		for(String n : names){
			if(i>0){
				output.append( ", " + n + " AS ");
			}
			else {
				output.append( "  " + n + " AS " );
			}
			output.append("\n" + spazi5 + "(" +"\n");
			
			selects.get(i).toPrint(dist+5, output);
			
			output.append("\n" + spazi5 + ")");
			
			
			output.append("\n"+spazi5);
			i++;
		}

		output.append("\n");
		select.toPrint(dist, output);
	}
		
		
	
	public Type check(TyEnvType tenv) throws Exception{
		
		Type tiporel = null;
		TyEnvVal venv = new TyEnvVal();
		
		
		// Every name is checked against the catalog before any view is checked or evaluated, so a
		// clash stops the query before any view is created.
		for(CreateView view: views){
			if(GC_SYSTABLE.isIn(view.viewName)){
				Errors.semanticError("The identifier "+view.viewName, " already exists in the current database" );
			}
		}
	
		
		// Views are handled in declaration order: each is checked, evaluated with a fresh value
		// environment and false, then registered through Main.addTemporaryViewName, all before the
		// main select is checked.
		for(CreateView view: views){
			view.check(tenv);
			view.eval(venv,false);
			Main.addTemporaryViewName(view.viewName);
		}		
		tiporel = select.check(tenv);
		return tiporel;
	}
	
	
	
	public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) throws DeadlockException {
		return select.selectConditionIndex(tab, indice, attributi, table);
	}
	
	public Expression giveConditionSelect(){
	  return select.giveConditionSelect();
	}
	public Expression giveConditionHaving(){
		// Reads the main select's havingCond field directly rather than calling a method on it.
		return select.havingCond;
	}	
	public void normalizeCondition() throws Exception{
		select.normalizeCondition();
	}
	
	public Vector tablesInFrom(){
	  return select.tablesInFrom();
	}
	
    public QueryInfo translateToQuery(){
      return select.translateToQuery();
    }
    
    
	public Value eval(TyEnvVal venv) throws Exception{
		
		for(CreateView view: views){
			
		}
		// Only the main select's result is returned as the query's value.
		Value result = select.eval(venv);
		return result;
	}
	
	
	public String toWindow(int dist){
		String output = "";
    	StringBuffer SB = new StringBuffer();
    	
    	for(int x=0;x<dist; x++)
		    SB.append(" ");
    	String spazi = SB.toString();
    	String spazi5 = spazi + "     ";
    				 
    	output += spazi + "WITH ";
    	int i =0;
		for(String n : names){
			if(i>0){
				output += ", ";
			}
			else {
				output += "  ";
			}
			// Subqueries appear through their toString form on one line each, not through their
			// own toWindow layout.
			output += "( "+n+" AS "+ selects.get(i) +" )";
			output += "\n" + spazi5;
			i++;
		}

		output += "\n"+spazi + "SELECT ";
		output += select.toWindowWithoutSelect(dist);
		
		return output;
	}
}
