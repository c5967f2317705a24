/*
 * Describes an update on one table through a table-name pair, vectors of attribute names and value
 * expressions, and a condition expression. Its physical plan is a full scan of that table feeding
 * a PhyOp_Update, which receives the attributes, values and condition. It carries no physical
 * properties and no text rendering. toDisplay draws a fixed Update node over a TableScan, with a
 * Filter in between when a real condition is present.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.LTree;
import meldaLio.LTreeWindow;
import meldaLio.StringPair;

import value.physicalOperators.PhyOp_TableScan;
import value.physicalOperators.PhyOp_Update;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class UpdateAlgo extends UnaryAlgorithm {
    
	 /**
	  * These initial empty vectors are always replaced by the constructor's arguments, which are
	  * stored by reference.
	  */
	 Vector attrName = new Vector();
	 Vector valExp = new Vector();
	 /**
	  * A NullConst value here stands for "no condition", as toDisplay's branch shows.
	  */
	 Expression condition;
	 StringPair tableName;

    public UpdateAlgo(StringPair tableName, Vector attrName, Vector valExp, Expression cond) {
		this.tableName = tableName;
		this.attrName = attrName;
		this.valExp = valExp;
		this.condition = cond;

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
	
		// No physical properties are produced, so callers of this method receive null.
		return null;
	}
	
	
    public String toString() {
		return "Update  {" + tableName +" "+"\n" + attrName+"\n" + valExp+"\n" + condition + "}";
    }

    public String sdeb0(){
		// The condition text is appended in brackets only when it is a NullConst; otherwise only
		// the table pair follows the name.
		return "UpdateAlgo" + (condition!=null && condition instanceof NullConst ? ("["+condition.toString()+"]") : "")+" "+ tableName;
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
        MyPrintWriter output = (MyPrintWriter)param.elementAt(0);
		
		// The scan covers the whole table, and the condition is handed to PhyOp_Update rather than
		// applied here.
		PhysicalOperator opPhysical = new PhyOp_TableScan(tableName,"f", output);
   	   
		return new PhyOp_Update(opPhysical,tableName.first(), attrName, valExp, condition, output);
	}
        
     // ======================================================================================//
     //                                                                                       //
     // Clone                                                                                 //
     //                                                                                       //
     // ====================================================================================== //
        
    public Object clone() {
		// The copy shares the same vectors and condition objects with the original.
		UpdateAlgo newUpdate = (UpdateAlgo)(new UpdateAlgo(tableName, attrName, valExp, condition));    
		return newUpdate;
	}        


    /**
	 * @param dist
	 * @return String
	 */
    public String toWindow(int dist){
    	String output = "";
		// Always empty, so this node contributes nothing to indented text plans.
		return output;
    }
    
    /**
	 * Metodo che costruisce l'albero LogAlgo
	 * @param time: tempo di esecuzione della query
	 * @param query: query
	 * @param tipo: tipo di albero (logico o fisico)
	 */
	public String toWindowLeo(long time, String query, String tipo) {
		String testoOut = "";
		LTree t = this.toDisplay();
		// Unlike the other algorithms, the window here is opened without consulting the
		// logical-tree flag.
		new LTreeWindow(t, query);
		return testoOut;
	}


	/**
	 * @return tree VisualLeo
	 */
	public LTree toDisplay() {
		String 	output = "";
		LTree nodo = null;
		LTree figlio = null;
		// With a real condition the tree is Update, then Filter, then TableScan; with NullConst it
		// is Update, then TableScan.
		if (!(condition instanceof NullConst)){ 
			output = "Operator  : TableScan";
			output += "\nTable     : " + tableName.first();
			LTree figlioFiglio = new LTree("TableScan" , output);
			output = "Operator  : Filter";
			// The indent of 12 matches the width of the "Condition : " label.
			output += "\nCondition : " + condition.toWindow(12);
			figlio = new LTree("Filter" , output);
			figlioFiglio.makeChildOf(figlio);
		}
		else {
			output = "Operator : TableScan";
			output += "\nTable    : " + tableName.first();
			figlio = new LTree("TableScan" , output);
		}
		nodo = new LTree("Update","Operator : Update");	
		figlio.makeChildOf(nodo);
    	return nodo;
	}
}
