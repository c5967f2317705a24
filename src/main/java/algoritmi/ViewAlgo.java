/*
 * Plan node for reading a view through the access plan that the logical ViewOp supplies. applyAlg
 * produces a single copy whose only child is that access plan. generatePhysicalOperatorTree wraps
 * the child's physical tree in a PhyOp_View together with the view taken from the logical node.
 * Several methods cast logicNode() to ViewOp, so they require the node to have been attached to a
 * ViewOp. ResultType builds comma-separated "name type" lists from phyProps().attributi and the
 * GC_SYSCOLS catalog. The display output varies with BDConnect.mostraAlberoLogico().
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;

import java.util.Hashtable;
import java.util.Vector;

import operatori.Operator;
import operatori.ViewOp;

import opt.SearchStrategy;

import meldaLio.LTree;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_View;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class ViewAlgo extends Algorithm {

    /**
     * The search strategy is kept because ResultType reads opt.query from it.
     */
    public ViewAlgo(SearchStrategy opt) {
		this.opt = opt;
    }

	/**
	 * @return PhysicProp
	 */
    // ================================================================ //
    //                                                                  //
    //  Metodi che sovraccaricano Physicprop                            //
    //                                                                  //
    // ================================================================ //
	public PhysicProp makePhysicProp() throws Exception {
	
		return new PhysicProp(this);
	}
	
    /**
     * vengono applicati gli algoritmi
     * @param logic
     * @param inputs
     * @return  algoritmi
     */
    public Vector applyAlg(Operator logic, Algorithm[] inputs)
		throws Exception{
		// The result always holds exactly one algorithm.
		Vector algos = new Vector(0,1);
		//clone algoritmo in input
		ViewAlgo newViewAlgo = (ViewAlgo)this.clone();
		// A fresh clone has no children, so the slot is allocated here before the view's access
		// plan is installed as the child.
		newViewAlgo.initFigli(1);
		//added view
		newViewAlgo.setLeftFiglio(((ViewOp)logic).getAccessPlan());
		algos.addElement(newViewAlgo);
		return algos;
    }

	/**
	 * @return  oggetto clonato
	 */
    public Object clone() {
		// Only opt is copied; children and properties are set afterwards by applyAlg.
		ViewAlgo NewViewAlgo = new ViewAlgo(opt);
		return NewViewAlgo ;
    }

    public String toString() {
		// This requires physical properties and the input to be set already.
		return "ViewAlgo " + phyProps().costo+"=="+input().toString() ;
    }

    public String sdeb0(){
		return "ViewAlgo";
	}
	
 	/**
	 * @param param
	 * @return PhysicalOperator
	 */
     // =========================================================================== //
     //                                                                             //
     //  Generazione Albero Fisico                                                  //
     //                                                                             //
     // =========================================================================== //
	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
		// The view object comes from the logical ViewOp node, and element 0 of param must be a
		// MyPrintWriter.
		return new PhyOp_View(input().generatePhysicalOperatorTree(param), ((ViewOp)logicNode()).getView(), (MyPrintWriter)param.elementAt(0));
	}
		
    /**
	 * @param dist
	 * @return String
	 */
    public String toWindow(int dist){
    	String testoOut = "";
    
        StringBuffer SB = new StringBuffer();
        for(int x = 0;x<dist;x++) SB.append(" ");
        String spazi = SB.toString();
	
		testoOut += "\n"+spazi+"ViewScan(";
		// The extra 9 spaces match the width of "ViewScan(", which places the view name under the
		// text after the parenthesis.
		testoOut += "\n"+spazi+"         "+ ((ViewOp)logicNode()).getView() ;
		testoOut += "\n"+spazi+"        )";
    
    	return testoOut;   	    	
    }
	
    /**
	 * @return String
	 */
     // ===================================================================== //
     //                                                                       //
     //  Costruttore delle Stringhe di Attributi                              //
     //                                                                       //
     // ===================================================================== //
     public String ResultType(){
     	String testoOut = "";
     	String Attributo = "";
     	String AttributoVar = "";
     	String TipoAttributo = "";

		Hashtable table = opt.query.rifTable;
    	// Only the first table of the logical properties is used. Its first() part names the
    	// catalog table, and its second() part is an optional alias.
    	StringPair SP = (StringPair)logicProps().tables.elementAt(0);
     	for(int i=0; i<this.phyProps().attributi.size();i++){
        	Attributo = ((StringTris)this.phyProps().attributi.elementAt(i)).first();
	   		// If the catalog lookup throws, TipoAttributo keeps its previous value, which is empty
	   		// only for the first attribute.
	   		try{
	   			TipoAttributo = GC_SYSCOLS.getType(Attributo,SP.first()).toString();
	   		}
	   		catch(Exception e)
	   		{}
     	     	
 	     	// With alias "v" and attribute "nome", the entry becomes "v.nome" followed by its
 	     	// type; without an alias it is just "nome".
 	     	if(SP.second()!=null)
 	     		AttributoVar = SP.second()+"."+Attributo;
 	     	else
 	     		AttributoVar = Attributo;

 	     	// Entries after the first are prefixed with ", " to form a comma-separated list.
 	     	if(i==0) testoOut += AttributoVar+" "+TipoAttributo;
 	     	else testoOut += ", "+AttributoVar+" "+TipoAttributo;
     	}
		return testoOut;
    }

	/**
	 * @param tabella
	 * @return String
	 */
     public String ResultType(StringPair tabella){
     	// This works like ResultType() but uses the caller's table pair in place of the first
     	// logical table.
     	String testoOut = "";
     	String Attributo = "";
     	String AttributoVar = "";
     	String TipoAttributo = "";

		Hashtable table = opt.query.rifTable;
		StringPair SP = tabella;

     	for(int i=0; i<this.phyProps().attributi.size();i++){
        	Attributo = ((StringTris)this.phyProps().attributi.elementAt(i)).first();
	 	     	if(SP.second()!=null)
    	     		AttributoVar = SP.second()+"."+Attributo;
        	 	else
    	     		AttributoVar = Attributo;
	   		try{
	   			TipoAttributo = GC_SYSCOLS.getType(Attributo,SP.first()).toString();
	   		}
	   		catch(Exception e)
	   		{}

	     	if(i==0) testoOut += AttributoVar+" "+TipoAttributo;
	     	else testoOut += ", "+AttributoVar+" "+TipoAttributo;
     	}
		return testoOut;
     } 

	/**
	 * @return view
	 */
    public String viewInf(){
    	String testoOut = "";
	
    	testoOut += "" + ((ViewOp)logicNode()).getView();
	
    	return testoOut;
    }	
   	
	/**
	 * @return tree VisualLeo
	 */
	public LTree toDisplay(){

		String 	testoOut = "";
		LTree nodo = null;    
     
		// Without braces only the Operator line depends on the flag, so in logical mode the text
		// starts with the newline before "View".
		if (!BDConnect.mostraAlberoLogico())
			testoOut = "Operator    : ViewScan";	    
		testoOut += "\nView        : " + viewInf();	

	    testoOut += "\nResult Type : {{(" + ResultType() + ")}}";

		if (!BDConnect.mostraAlberoLogico()){
			testoOut += "\nOrder       : ";
			// Each order entry prints its first and second parts separated by a space, and entries
			// are joined by commas.
			if (this.phyProps().order.size()!=0)
	   			for(int i=0;i< this.phyProps().order.size();i++)
	   				testoOut += i==0 ? ((StringTris)this.phyProps().order.elementAt(i)).first() + " " + ((StringTris)this.phyProps().order.elementAt(i)).second() : ", " + ((StringTris)this.phyProps().order.elementAt(i)).first() + " " + ((StringTris)this.phyProps().order.elementAt(i)).second();
			else
	   			testoOut += "none";
			testoOut += "\nCardinality : " + this.logicProps().numTuples() + " Records";
			testoOut += "\nCost        : " + this.phyProps().costo +" Logical Reads";
		}
	    
	   	String viewName = viewInf();
	   	// Names longer than 13 characters are cut to 11 plus "...", so "customer_orders_v" becomes
	   	// "customer_or...".
	   	if (viewName.length() > 13)
	   		viewName =  viewName.substring(0, 11) + "...";
	    
		// The logical tree labels the node "View"; the physical tree labels it "ViewScan".
		if(BDConnect.mostraAlberoLogico())
			nodo = new LTree("<html><center>View" + "<br>" + viewName + "</center></html>", testoOut);
		else
			nodo = new LTree("<html><center>ViewScan" + "<br>" + viewName + "</center></html>", testoOut);
		return nodo;
	}

}
