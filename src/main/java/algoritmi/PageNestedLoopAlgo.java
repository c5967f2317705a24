/*
 * Defines a page-oriented nested-loop join plan node for the optimizer, accepted only when both
 * inputs are table scans of the same kind. Before it builds a physical operator or renders itself,
 * the node swaps any child that is not a PageTableScanAlgo for a new one with the same mode. The
 * rendering methods are toString, toWindow and toDisplay. That swap changes the node's own
 * children, so later calls find page scans already in place. SP1 and SP2 are shared fields,
 * rewritten by generatePhysicalOperatorTree and toDisplay before they pass them to the children.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;

import java.util.Vector;

import operatori.Operator;

import opt.SearchStrategy;

import phrase.BoolConst;

import meldaLio.LTree;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_PageNestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PageNestedLoopAlgo extends BinaryAlgorithm {

	/**
	 * Table pairs handed to the left and right page scans; the methods that use them reassign them
	 * first, so no value carries over between calls.
	 */
	StringPair SP1;
	StringPair SP2;
	public PageNestedLoopAlgo(SearchStrategy opt){
		this.enforcers = new Vector[0];
		this.opt = opt;
	}



	public Vector applyAlg(Operator logic, 
			Algorithm leftInput, 
			Algorithm rightInput) throws Exception {
		// An empty vector tells the caller this algorithm does not apply to the given inputs.
		Vector algos = new Vector(1,1);

		// caso base
		if ((leftInput instanceof TableScanAlgo) 
				&& (rightInput instanceof TableScanAlgo)) {

			algos.addElement((BinaryAlgorithm)this.clone());
		}
		// The test runs separately from the TableScanAlgo test above, so if an input pair met both
		// tests the vector would hold two clones.
		if ((leftInput instanceof PageTableScanAlgo) 
				&& (rightInput instanceof PageTableScanAlgo)) {

			algos.addElement((BinaryAlgorithm)this.clone());
		}

		return algos;
	}

	public PhysicProp makePhysicProp() throws Exception {
		// la NestedLoop non cambia niente rispetto ai figli
		return new PhysicProp(this);
	}


	
	public Object clone(){
		// The copy is built from the search strategy alone; it takes no value from this instance's
		// SP1 or SP2.
		PageNestedLoopAlgo newPNL = new PageNestedLoopAlgo(opt);
		return newPNL;
	}

	public String sdeb0() { return "PageNestedLoopAlgo"; }

	public String toString() {

		// Cost and children are printed only once physical properties exist and at least one child
		// is attached; otherwise the fixed text with cost 0 is returned.
		if ((phyProps()!=null)&&(figli.length>0)) {
			return new StringBuilder().
				append("PageNestedLoop ").
				append(phyProps().costo).
				append(" {").
				append(leftInput()).
				append(",").
				append(rightInput()).
				append("}").toString();
		} else {
			return "PageNestedLoop 0";
		}
	}

				
	
	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
		// Element 0 of param must be the MyPrintWriter; the whole vector is also passed on to both
		// child scans.
		MyPrintWriter output = (MyPrintWriter)param.elementAt(0);
		// This node's tables must hold at least two pairs, indexes 0 and 1, which serve as
		// defaults when a child is already a page scan.
		SP1 = (StringPair)logicProps().tables.elementAt(0);
		SP2 = (StringPair)logicProps().tables.elementAt(1);
		
		if (!(leftInput() instanceof PageTableScanAlgo)) {
			// A child that is not a page scan must be a TableScanAlgo, or this cast throws
			// ClassCastException.
			String mod1 = ((TableScanAlgo)leftInput()).mod;
			// When a child is replaced, its pair is read from the old input; otherwise the
			// tables of this node are used, as in toDisplay.
			SP1 = (StringPair) leftInput().logicProps().tables.elementAt(0);
			PageTableScanAlgo newLeftFiglio = new PageTableScanAlgo(opt);
			newLeftFiglio.setMod (mod1);
			setLeftFiglio(newLeftFiglio);
		}
		if (!(rightInput() instanceof PageTableScanAlgo)) {
			String mod2 = ((TableScanAlgo)rightInput()).mod;
			SP2 = (StringPair) rightInput().logicProps().tables.elementAt(0);
			PageTableScanAlgo newRightFiglio = new PageTableScanAlgo(opt);
			newRightFiglio.setMod (mod2);
			setRightFiglio(newRightFiglio);
		}


		// After the replacements above, both children are PageTableScanAlgo, so these casts cannot
		// fail.
		PhysicalOperator pianofisico = new PhyOp_PageNestedLoop(
			((PageTableScanAlgo)leftInput()).generatePhysicalOperatorTree(SP1, param), 
			((PageTableScanAlgo)rightInput()).generatePhysicalOperatorTree(SP2, param),
			logicProps().condition,
			output);
		return pianofisico;
	}

	

	public String toWindow(int dist) {
		String testoOut="";
		String spazi; 
        StringBuffer SB = new StringBuffer();
		// Builds the indentation prefix; for example dist=2 gives two spaces, and the children are
		// drawn at dist+15, that is 17.
		for(int x=0; x<dist; x++) SB.append(" ");
		spazi = SB.toString(); 

		testoOut= testoOut + "\n" + spazi + "PageNestedLoop(";
		// un input che non e' un PageTableScanAlgo viene sostituito
		// con un PageTableScanAlgo con la stessa modalita'

		StringPair SP1 = (StringPair) leftInput().logicProps().tables.elementAt(0);
		// Both pairs are read before any child is replaced, so each comes from the original
		// child's first table.
		StringPair SP2 = (StringPair) rightInput().logicProps().tables.elementAt(0);


		if (!(leftInput() instanceof PageTableScanAlgo)) {
			String mod1 = ((TableScanAlgo)leftInput()).mod;
			PageTableScanAlgo newLeftFiglio = new PageTableScanAlgo(opt);
			newLeftFiglio.setMod (mod1);
			setLeftFiglio(newLeftFiglio);
			testoOut = testoOut + ((PageTableScanAlgo)leftInput()).toWindow(dist+15, SP1);
		} else {
			testoOut = testoOut  + leftInput().toWindow(dist+15);
		}
		if (!(rightInput() instanceof PageTableScanAlgo)) {
			String mod2 = ((TableScanAlgo)rightInput()).mod;
			PageTableScanAlgo newRightFiglio = new PageTableScanAlgo(opt);
			newRightFiglio.setMod (mod2);
			setRightFiglio(newRightFiglio);
			testoOut = testoOut + ((PageTableScanAlgo)rightInput()).toWindow(dist+15, SP2);
		} else {
			testoOut = testoOut  + rightInput().toWindow(dist+15);
		}

		// A BoolConst condition is not printed; otherwise the condition sits on its own line,
		// indented 14 spaces past the prefix, before the closing parenthesis.
		if (logicProps().condition instanceof BoolConst) {
			testoOut= testoOut + "\n" + spazi + "              )";
		} else {
			testoOut= testoOut + "\n" + spazi + 
						"              " +
						logicProps().condition;
					testoOut= testoOut + "\n" + spazi + "              )";
		}
		return testoOut;
	}
	
	
  public String ResultType()
  {
  	String testoOutMio = "";
  	String TipoAttr = "";
	// Builds one "qualifier.attribute type" entry per attribute, joined by ", "; e.g. (name, null,
	// EMP) gives "EMP.name T", and with second "e" gives "e.name T".
	for (int i=0; i<phyProps().attributi.size();i++) {
			  String temp = ((StringTris)phyProps().attributi.elementAt(i)).toString();
			  String AttributoFirst = ((StringTris)phyProps().attributi.elementAt(i)).first();
			  String CorrVarSecond = ((StringTris)phyProps().attributi.elementAt(i)).second();
			  String RelThird = ((StringTris)phyProps().attributi.elementAt(i)).third();
			  String AttributoResult = RelThird + "." + AttributoFirst;
		  	  try{
		  	    // If the catalog lookup throws, TipoAttr keeps the previous attribute's type, or
		  	    // the empty string for the first attribute.
		  	    TipoAttr =  GC_SYSCOLS.getType(AttributoFirst, RelThird).toString();
			  } catch (java.lang.Exception e) {}
			  if (CorrVarSecond!=null)
			  		AttributoResult = CorrVarSecond + "." + AttributoFirst;
			  if (i==0) 
			  		testoOutMio += (AttributoResult + " " + TipoAttr);
			  else
			  		testoOutMio += (", " + AttributoResult + " " + TipoAttr);
		}
		return testoOutMio;
  }
  
  /*
   Questo è il metodo scelto per la costruzione dell'albero logico
  */
public LTree toDisplay() {
			// riscostruiamo il comando sulla base dei dati logici
			String testoOut = "";
			LTree nodo = null;
			LTree figlioSx = null;
			LTree figlioDx = null;
			// When the logical tree is requested, the node is labelled as a plain Join and the
			// order, cardinality and cost lines are left out.
			if (!BDConnect.mostraAlberoLogico()) {
				testoOut = "Operator    : PageNestedLoop";
			} else {
				testoOut = "Operator    : Join";
			}
			testoOut = testoOut + "\nResult Type : {{(" + ResultType() + ")}}";
			if (logicProps().condition instanceof BoolConst) {
				testoOut = testoOut + "";
			} else {
				testoOut = testoOut + "\nCondition   : " + logicProps().condition.toWindow(14);
			}
			// le informazioni seguenti non vengono compilate nel caso fosse 
			// richiesto l'albero logico
			if (!BDConnect.mostraAlberoLogico()) {
				testoOut = testoOut + "\nOrder       : ";
				if (phyProps().order.size() != 0) {
					for (int i=0; i<phyProps().order.size();i++) {
							  // Each order entry prints its first and second parts separated by a
							  // space, with ", " before every entry after the first.
							  testoOut = testoOut + ((i==0)?((StringTris)phyProps().order.elementAt(i)).first() + " " + ((StringTris)phyProps().order.elementAt(i)).second():", " + ((StringTris)phyProps().order.elementAt(i)).first() + " " + ((StringTris)phyProps().order.elementAt(i)).second());
					}	
				} else
						  testoOut = testoOut + "none";
				// Cardinality and cost are cast to int, which drops any fraction, e.g. 12.9
				// becomes 12.
				testoOut = testoOut + "\nCardinality : " + (int)logicProps().numTuples() + " Records";
				testoOut = testoOut + "\nCost        : " + (int)phyProps().costo + " Logical Reads";
			}
			if (BDConnect.mostraAlberoLogico())
				nodo=
				new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u22c8 </font>",testoOut);
			else 
				nodo=
				new LTree("PageNestedLoop",testoOut);

			// ora costruiamo il sottoalbero dei figli
				SP1 = (StringPair)logicProps().tables.elementAt(0);
				SP2 = (StringPair)logicProps().tables.elementAt(1);
			// Unlike toWindow, the pairs passed down come from this node's tables, indexes 0 and
			// 1, not from the children's own tables.
			if (!(leftInput() instanceof PageTableScanAlgo)) {
				String mod1 = ((TableScanAlgo)leftInput()).mod;
				PageTableScanAlgo newLeftFiglio = new PageTableScanAlgo(opt);
				newLeftFiglio.setMod (mod1);
				setLeftFiglio(newLeftFiglio);
				figlioSx = ((PageTableScanAlgo)leftInput()).toDisplay(SP1);
			} else {
				figlioSx = ((PageTableScanAlgo)leftInput()).toDisplay(SP1);
			}
			if (!(rightInput() instanceof PageTableScanAlgo)) {
				String mod2 = ((TableScanAlgo)rightInput()).mod;
				PageTableScanAlgo newRightFiglio = new PageTableScanAlgo(opt);
				newRightFiglio.setMod (mod2);
				setRightFiglio(newRightFiglio);
				figlioDx = ((PageTableScanAlgo)rightInput()).toDisplay(SP2);
			} else {
				figlioDx = ((PageTableScanAlgo)rightInput()).toDisplay(SP2);
			}

			// Both subtrees are attached in order, left then right, under the join node.
			figlioSx.makeChildOf(nodo);
			figlioDx.makeChildOf(nodo);

			return nodo;
		}

  
					
}
