package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;

import java.util.Vector;

import meldaLio.LTree;
import meldaLio.StringPair;

import value.physicalOperators.PhyOp_Union;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Unione insiemistica di due input ordinati su tutti i campi: i duplicati vengono eliminati
 * dalla fusione; la stima della cardinalita' e' la somma di quelle degli input.
 * Costruttore (stima per eccesso: i duplicati eliminati non sono noti in anticipo), tipo del
 * risultato e finestra del piano sono quelli di UnionAllAlgo.
 */
public class UnionAlgo extends UnionAllAlgo {
	
	//costruttore
	public UnionAlgo(Algorithm left, Algorithm right, String ottim) {
		super(left, right, ottim);
	}
	
	/**
	 * Il costruttore di PhysicProp per UnionAlgo, che a differenza di UnionAllAlgo riporta
	 * l'ordine dell'input sinistro.
	 * @return PhysicProp
	 */
	public PhysicProp makePhysicProp() throws Exception {
	
		return new PhysicProp(this);
	}
	
	
    public String toString() {
		return "Union  {" + leftInput() +"," + rightInput() + "}";
    }

    public String sdeb0(){
		return "UnionAlgo";
    } 
	
	
	/**
	 * @param param
	 * @return PhysicalOperator
	 */
	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {	
	
		// Both input plans get the same param, whose element 0 is the output printer.
		return new PhyOp_Union(
			//genera l'albero fisico dell'operatore sinistro
			leftInput().generatePhysicalOperatorTree(param),
			//genera l'albero fisico dell'operatore destro
			rightInput().generatePhysicalOperatorTree(param),
			(MyPrintWriter)param.elementAt(0));
	}
        
    public Object clone() {
		// The clone shares both inputs and ottim with this one.
		UnionAlgo newUnion = (UnionAlgo)(new UnionAlgo(leftInput(),rightInput(),ottim));    
		return newUnion;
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
    
		testoOut += "\n"+spazi+"Union(";
		// Children are indented 6 more, the length of "Union(", so they line up after the
		// parenthesis.
		testoOut += leftInput().toWindow(dist+6);
		testoOut += rightInput().toWindow(dist+6);
		// Five spaces put the closing parenthesis under the opening one.
		testoOut += "\n"+spazi+"     )";
    
    	return testoOut;    
    }

	/**
	 * @return tree VisualLeo
	 */
	public LTree toDisplay() {
	
		LTree nodo = null;
		LTree figlioSx = null;
		LTree figlioDx = null;

		String testoOut = "";

		testoOut = "Operator    : Union";
     
	    // The result type is inherited from UnionAllAlgo.
	    testoOut += "\nResult Type : {{(" + this.ResultType() + ")}}";
    	
    	if (BDConnect.mostraAlberoLogico()){
    		// Logical mode shows only the union symbol, with no order, cardinality or cost.
    		nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u222a </font>", testoOut);
    		// A sort directly under either side is left out of the logical tree; its input is
    		// shown instead.
    		if (this.leftInput() instanceof OrderByAlgo)
    			figlioSx = ((OrderByAlgo)this.leftInput()).input().toDisplay();
    		else
    			figlioSx = this.leftInput().toDisplay();
    		figlioSx.makeChildOf(nodo);
    		if (this.rightInput() instanceof OrderByAlgo)
    			figlioDx = ((OrderByAlgo)this.rightInput()).input().toDisplay();
    		else
    			figlioDx = this.rightInput().toDisplay();
    		figlioDx.makeChildOf(nodo);
    		// Return early so the physical-only lines below are never added in logical mode.
    		return nodo;
    	}	    
    	
	    // The order is read from the physical properties, and "none" is shown when it is empty.
	    testoOut += "\nOrder       : ";
	    if (this.phyProps().order.size() != 0)
	    	for (int i = 0; i < this.phyProps().order.size(); i++)
	    		testoOut += (i == 0 ? "" : ", ") + ((StringPair)this.phyProps().order.elementAt(i)).first() + " " + ((StringPair)this.phyProps().order.elementAt(i)).second();
	    else
	    	testoOut += "none";
		// The cast truncates, so an estimate of 350.7 shows as 350.
		testoOut += "\nCardinality : " + (int)this.numTuples + " Records";
		// The cast truncates the cost as it does the cardinality.
		testoOut += "\nCost        : " + (int)this.phyProps().costo + " Logical Reads";
	
		nodo = new LTree("Union", testoOut);
    	// In physical mode both inputs are shown as they are, sorts included.
    	figlioSx = this.leftInput().toDisplay();
    	figlioSx.makeChildOf(nodo);
    	figlioDx = this.rightInput().toDisplay();
    	figlioDx.makeChildOf(nodo);
	
		return nodo;
	}

}
