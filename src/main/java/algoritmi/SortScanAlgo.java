/*
 * Proposes and renders sorted scans of a single base relation, as a leaf algorithm with no inputs.
 * applyAlg returns clones of this object, each with its own orderAttr: one clone per
 * join-condition attribute of this table that its selection does not use, plus at most one clone
 * ordered by the query's ORDER BY attributes that belong to this table. Once the optimizer has
 * attached properties, generatePhysicalOperatorTree turns the chosen clone into a PhyOp_SortScan.
 * toWindow, ResultType and toDisplay build the text and tree views from logicProps() and
 * phyProps().
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSKEYS;

import java.util.Vector;

import operatori.LeafOp;
import operatori.Operator;

import opt.SearchStrategy;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_SortScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class SortScanAlgo extends Algorithm {
	/**
	 * Requested ordering as a Vector of StringPair entries (attribute, direction); null on a fresh
	 * instance until applyAlg assigns it on a clone.
	 */
	public Vector orderAttr;

	///////////////////////////////////////////////////////////////////////////////////

	public SortScanAlgo(SearchStrategy opt) {
		this.opt = opt;
	}

	///////////////////////////////////////////////////////////////////////////////////

	public int arity() {
		// Zero inputs: the scan reads the relation itself rather than the output of another
		// algorithm.
		return 0;
	} //arity

	///////////////////////////////////////////////////////////////////////////////////

	public PhysicProp makePhysicProp() throws Exception {
		return new PhysicProp(this);
	} //makePhysicProp

	///////////////////////////////////////////////////////////////////////////////////

	public Vector applyAlg(Operator logic, Algorithm[] input) throws Exception {
		// Collects the candidate sorted scans; an empty result means no sorted scan is proposed
		// for this leaf.
		Vector algos = new Vector(0, 1);

		//utilizziamo solo quei sort scan che impongono un ordinamento utile ad un merge join
		boolean withVarCor = false;
		String relationName;
		// With a correlation variable, for example relation (emp, e), relationName becomes "e" and
		// withVarCor is set, so qualified attributes like "e.dept" can be matched against it.
		if (((LeafOp) logic).relation().second() == null) {
			relationName = ((LeafOp) logic).relation().first();
		} else {
			relationName = ((LeafOp) logic).relation().second();
			withVarCor = true;
		}
		//prima generiamo le uscite ordinate sugli attributi della condizione che non compaiono nella selezione
		if (!(opt.query.condition instanceof NullConst)) {
			Vector tables = new Vector(1, 1);
			tables.addElement(((LeafOp) logic).relation());
			Expression condition = opt.query.condition.selectCondition(opt.query.seqTab, opt.query.rifTable);
			Expression auxCondition = opt.query.condition.selectCondition(opt.query.seqTab, opt.query.rifTable);
			// complCondition keeps what remains of the condition once the predicates on this table
			// alone are eliminated; its attributes are the candidates for an ordering.
			Expression complCondition =
				auxCondition.eliminateCondition(tables, opt.query.rifTable);
			//quindi si dovra' poi valutare quali di quegli attributi corrispondano alla tabella corrente e imporre un ordinamento su di esso
			Vector attrCondition = complCondition.selectAttributes();
			//attributi utilizzati nella condizione di selezione sulla tabella corrente
			Expression selectCond = condition.selectCondition(tables, opt.query.rifTable);
			// Attributes in this table's own selection predicates; the check below skips them.
			Vector attrSelection = selectCond.selectAttributes();
			for (int i = 0; i < attrCondition.size(); i++) {
				//dobbiamo controllare che l'attributo appartenga effettivamente all'opportuna tabella
				String attr = (String) attrCondition.elementAt(i);
				//vediamo se il secondo termine e' non nullo e quindi e' una variabile correlata
				if (withVarCor) {
					//vediamo se attr contiene o meno una variabile correlata
					if (attr.indexOf('.') > 0) {
						//allora attr contiene una variabile correlata, vediamo quale
						String theAttr = attr.substring(0, attr.indexOf('.'));
						// A qualified attribute is kept only when its prefix equals this scan's
						// correlation variable, e.g. "d.id" is skipped for the leaf (emp, e).
						if (!theAttr.equals(relationName))
							continue;
					} else {
						// An unqualified attribute is checked against the catalog columns of the
						// base table, not against the correlation variable.
						if (!GC_SYSCOLS.isIn(attr, ((LeafOp) logic).relation().first()))
							continue;
					} //if-else	
						
				} else {
						
					// Without a correlation variable, the catalog is asked whether the attribute
					// is a column of the named table.
					if (!GC_SYSCOLS.isIn(attr, relationName))
						continue;
				} //if-else
					
				// Attributes already used by this table's selection are not turned into orderings.
				if (Misc.containsAttributes(attrSelection, attr, ((LeafOp) logic).relation(), opt.query.rifTable))
					continue;

				//se arriviamo qui allora possiamo imporre un ordinamento di tipo attr su questa tabella
				Vector order = new Vector(0, 1);
				// Each surviving attribute gets its own single-column ascending order, so two join
				// attributes give two separate candidates, not one composite order.
				StringPair sp = new StringPair(attr, "asc");
				order.addElement(sp);

				// Each candidate is a clone, so the orderAttr set here does not affect this object
				// or the other candidates.
				SortScanAlgo newSortScan = (SortScanAlgo) this.clone();
				newSortScan.orderAttr = order;
				algos.addElement(newSortScan);
			} //for i
		} //end if (!(opt.query.condition instanceof NullConst))		
			
		// A query ORDER BY adds one more candidate, containing only the ORDER BY attributes that
		// this relation owns.
		if (logic.opt.query.attrOrd.size() > 0) {
			//allora dobbiamo andare a produrre l'uscita di questo operatore in modo che "rispetti" questo ordinamento
			SortScanAlgo newSortScan = (SortScanAlgo) this.clone();
			newSortScan.orderAttr = new Vector(0, 1);
			Vector attrTabella =
				GC_SYSCOLS.getAttrRel(((LeafOp) logic).relation().first());
			for (int i = 0; i < logic.opt.query.attrOrd.size(); i++) {
				StringPair attr = (StringPair) logic.opt.query.attrOrd.elementAt(i);
				String attrName = attr.first();
				// Names with no dot, or a dot at index 0, are treated as unqualified and kept only
				// if they are columns of the base table.
				if (attrName.indexOf(".") <= 0) {
					boolean trovato = false;
					for (int j = 0; j < attrTabella.size(); j++) {
						if (((String) attrTabella.elementAt(j)).equals(attrName)) {
							trovato = true;
							break;
						}
					}
					if (trovato) {
						newSortScan.orderAttr.addElement(attr);
					}
				} else {
					// For a qualified name the prefix and the column are split; a match requires a
					// correlation variable equal to the prefix, so qualified names are dropped for
					// leaves scanned without one.
					String attrVarCor =
						attrName.substring(0, attrName.indexOf("."));
					attrName =
						attrName.substring(
							attrName.indexOf(".") + 1,
							attrName.length());
					if (withVarCor) {

						if (attrVarCor.equals(relationName)) {
							boolean trovato = false;
							for (int j = 0; j < attrTabella.size(); j++) {
								if (((String) attrTabella.elementAt(j))
									.equals(attrName)) {
									trovato = true;
									break;
								}
							}
							if (trovato) {
								// The original pair is stored, so the qualified name and the
								// query's direction are preserved.
								newSortScan.orderAttr.addElement(attr);
							}
						}
					}

				}

			}

			// If no ORDER BY attribute belongs to this table, no candidate is added, leaving only
			// those from the join step.
			if (newSortScan.orderAttr.size() > 0)
				algos.addElement(newSortScan);

		} //end if (opt.query.attrOrd.size() > 0)
		return algos;
	} //applyAlg

	///////////////////////////////////////////////////////////////////////////////////

	public Object clone() {
		// The copy shares opt and the orderAttr reference; applyAlg gives each clone a new Vector
		// before storing it.
		SortScanAlgo newSortScan = new SortScanAlgo(opt);
		newSortScan.orderAttr = orderAttr;
		return newSortScan;
	} //clone

	///////////////////////////////////////////////////////////////////////////////////
	public String toString() {
		
		// Cost follows "Sort" with no separator, e.g. "Sort42 {...}".
		if (this.phyProps() != null && figli.length>0)		
		  return "Sort"+this.phyProps().costo+" {"+ this.input() + "}" ;
		else
		  return "Sort ..." ;
		
	} //toString

	///////////////////////////////////////////////////////////////////////////////////

	public String sdeb0() {

		// When an ordering is set, the text shows it in brackets after the class name; otherwise
		// ")" is appended.
		return "SortScanAlgo"
			+ (((orderAttr != null
				&& orderAttr.size() > 0))
				? "[" + orderAttr + "]"
				: ")");
	}

	///////////////////////////////////////////////////////////////////////////////////

	public PhysicalOperator generatePhysicalOperatorTree(Vector param)
		throws DeadlockException {

		// Scans the first table of the logical properties in phyProps().order; param must hold a
		// MyPrintWriter at index 0.
		return (
			new PhyOp_SortScan(
				(StringPair) logicProps().tables.elementAt(0),
				phyProps().order,
				(MyPrintWriter) param.elementAt(0)));
	} //generatePhysicalOperatorTree

	///////////////////////////////////////////////////////////////////////////////////

	public String toWindow(int dist) {
		String testoOut = "";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) {
			SB.append(" ");
		}
		String spazi = SB.toString();
		StringPair SP = (StringPair) logicProps().tables.elementAt(0);
		//add each input and an appropriate indentation before
		testoOut = testoOut + "\n" + spazi + "SortScan(";
		testoOut =
			testoOut + "\n" + spazi + "         " + SP;
		String stringa = "";
		// Builds "a asc,b desc": the first column has no comma and each later one is
		// comma-prefixed; an empty order prints "{}".
		if (phyProps().order.size() != 0) {
			stringa =
				stringa
					+ (((StringTris) phyProps().order.elementAt(0))).first()
					+ " "
					+ ((StringTris)phyProps().order.elementAt(0)).second();
		}
		//in the case there are more than one column on which the table is sorted we have to separate them with a comma
		for (int x = 1; x < phyProps().order.size(); x++) {
			stringa =
				stringa
					+ ","
					+ ((StringTris) phyProps().order.elementAt(x)).first()
					+ " "
					+ ((StringTris)phyProps().order.elementAt(x)).second();
		}
		testoOut =
			testoOut + "\n" + spazi + "         " + "{" + stringa + "}";
		testoOut = testoOut + "\n" + spazi + "        )";
		return testoOut;
	} //window
	
	///////////////////////////////////////////////////////////////////////////////////
	
	public String ResultType() {
		String testoOut = "";
		String Attributo = "";
		String AttributoVar = "";
		String TipoAttributo = "";
		
		StringPair SP = (StringPair) logicProps().tables.elementAt(0);
			
	
		// Each output attribute is prefixed with the correlation variable when there is one, and
		// its type is looked up in the catalog under the base table name.
		for (int i = 0; i < phyProps().attributi.size(); i++) {
			
			Attributo=((StringTris)phyProps().attributi.elementAt(i)).first();
			if(SP.second()!=null){
				AttributoVar= SP.second()+"."+Attributo;	
			}
			else{
				AttributoVar=Attributo;
			}
		
			try{
				
				TipoAttributo=GC_SYSCOLS.getType(Attributo, SP.first()).toString();
				}
			catch (Exception e) {
				//non vogliamo propagare l'errore
				System.out.println(
					"\n+++++++++SortScanAlgo ResultType() exception : " + e);
			}
			if (i == 0) {
				testoOut =testoOut+AttributoVar +" "+TipoAttributo;
			} else {
				testoOut = testoOut + ", " + AttributoVar +" "+TipoAttributo;
			} //else
					
		} //for
		
		return testoOut;
	} //ResultType

	/////////////////////////////////////////////////////////////////////////////////////

	public LTree toDisplay() {
		String testoOut = "";
		LTree nodo = null;
		
		LTree nodoRelazione = null;

		StringPair SP = (StringPair) logicProps().tables.elementAt(0);
		String Attributo = "";
		String AttributoVar = "";
		String TipoAttributo = "";
		String testoOutTest="";
		//recuperiamo gli attributi della relazione e i loro tipi
		String ChiaveRel="";
		Vector<String> attrRelazione=new Vector(0,1);
		Vector<String> tipoAtrRelazione=new Vector(0,1);
		
		String relationName = SP.first();
		String tipoRelazione="";
		// If the catalog lookup fails, both vectors stay empty, so the type list below comes out
		// empty.
		try{
		attrRelazione = GC_SYSCOLS.getAttrRel(relationName);
		tipoAtrRelazione = GC_SYSCOLS.getTypeRel(relationName);
		}
		catch(Exception e){}
		
		
		for (int i=0;i<attrRelazione.size();i++){
			
			Attributo=attrRelazione.elementAt(i);
			
			try{
				TipoAttributo=GC_SYSCOLS.getType(Attributo, relationName).toString();
				}
			catch (Exception e) {
				//non vogliamo propagare l'errore
				System.out.println(
					"\n+++++++++TableScanAlgo ResultType() exception : " + e);
			}
			if(SP.second()!=null){
				AttributoVar= SP.second()+"."+Attributo;	
				}
				else{
					AttributoVar=Attributo;
				}
			if (i == 0)
				testoOutTest =testoOutTest+AttributoVar+" "+TipoAttributo;
			else
				testoOutTest =
					testoOutTest
						+ ", "
						+ AttributoVar+" "+TipoAttributo;
			
		}
		
		
		//recuperiamo la chiave relativa alla relazione citata
		try{
			// ChiaveRel stays empty when the lookup fails or gives no key; the empty case selects
			// the double-brace form {{...}}, and a key selects the single-brace form.
			ChiaveRel=GC_SYSKEYS.getPkDef(relationName);}
		catch(Exception e){}
		
		tipoRelazione=testoOutTest;
		// In logical-tree mode the node shows only the table and result type, labelled with the
		// relation, and the physical details below are skipped.
		if ( BDConnect.mostraAlberoLogico() ) {
			testoOut = testoOut + "\nTable       : " +SP;
			
			if(ChiaveRel.equals("")){
				testoOut = testoOut +"\nResult Type : {{("+tipoRelazione+")}}";
				} else {
					   testoOut = testoOut +"\nResult Type : {("+tipoRelazione+")}";
					   }
			nodoRelazione = new LTree( SP.toString(), testoOut);
			return nodoRelazione;
			}
		
		
		testoOut = testoOut + "Operator    : SortScan";
		testoOut =
			testoOut +"\nTable       : " +SP;
		
		if(ChiaveRel.equals("")){
		testoOut = testoOut +"\nResult Type : {{("+tipoRelazione+")}}";
		} else {
			testoOut = testoOut +"\nResult Type : {("+tipoRelazione+")}";
		}
		testoOut = testoOut + "\nOrder       : ";

		// Prints the physical order as "a asc, b desc", or "none" when it is empty.
		if (phyProps().order.size() != 0) {
			for (int i = 0; i < phyProps().order.size(); i++) {
				testoOut =
					testoOut
						+ (i == 0
							? ((StringTris)phyProps().order.elementAt(i)).first()
								+ " "
								+ ((StringTris)phyProps().order.elementAt(i)).second()
							: ", "
								+ ((StringTris)phyProps().order.elementAt(i)).first()
								+ " "
								+ ((StringTris)phyProps().order.elementAt(i)).second());
			} //for
		} //if
		else {
			testoOut = testoOut + "none";
		}
		// Cardinality and cost are cast to int, so fractional estimates are truncated.
		testoOut =
			testoOut + "\nCardinality : " +(int)this.logicProps().numTuples() + " Records";
		testoOut =
			testoOut + "\nCost        : " +(int)phyProps().costo+ " Logical Reads";

		nodo = new LTree("SortScan", testoOut);

		return nodo;
	}
}
