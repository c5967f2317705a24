package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSKEYS;

import java.util.Hashtable;
import java.util.Vector;

import operatori.JoinOp;
import operatori.Operator;

import opt.SearchStrategy;

import phrase.BoolConst;
import phrase.EqExp;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_SortMerge;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Binary join algorithm offered to the optimizer only when the join condition is an equality and
 * the left input is already sorted on the join attributes.
 */
public class SortMergeAlgo extends BinaryAlgorithm {	
	
///////////////////////////////////////////////////////////////////////////////////////

public SortMergeAlgo ( Vector[] rafforzatori, SearchStrategy opt ) {
	// Enforcer lists are deep-copied by clone, so each candidate owns its own enforcer instances.
	enforcers = rafforzatori;
	this.opt = opt;
}

///////////////////////////////////////////////////////////////////////////////////////		

public PhysicProp propsRequired(Operator logic, Algorithm[] input, int k)
	throws Exception {
		
	Hashtable rifTable = ((JoinOp)logic).rifTable();
		
	Algorithm inpuT = input[k];
	
	// The left input (k == 0) carries no requirement; only the right input is asked to match the
	// left ordering.
	if (k == 0) {
		return null;
	} else {
		int otherInput = 0;
		Vector vectorSelectAttr =
			logic.logicProps().condition.selectAttributes();
		//ora dobbiamo vedere se i campi di vectorSelectAttr contengono come suffisso dei nomi delle tabelle o delle loro variabili correlate
		//se e' cosi' allora corrispondono ad attributi di altre tabelle
		//il campo corrispondente nell'ordinamento dell'altro input dovra' a quel punto essere copiato nelle proprieta' fisiche
		boolean ordered = Misc.containsVectorInVector(
			vectorSelectAttr,
			inpuT.phyProps().order,
			inpuT.logicProps().tables,
			rifTable);
		// When the right input already orders on the join attributes, a requirement is produced
		// only if its order differs from the left one.
		if (ordered == true) {
			//allora il secondo input deve avere gli stessi ordinamenti del primo
			if (Misc.compare(inpuT.phyProps().order, input[otherInput].phyProps().order)
				!= true) {
				PhysicProp phyProp = new PhysicProp();
				vectorSelectAttr =
					Misc.findJoinAttr(
						vectorSelectAttr,
						inpuT.logicProps().tables,
						rifTable);
				Vector rightOrd = input[otherInput].phyProps().order;
				// Order entries pair by position: the i-th join attribute takes the direction of
				// the i-th left order entry, so the left order must have at least as many entries
				// as there are join attributes or elementAt throws.
				for (int i = 0; i < vectorSelectAttr.size(); i++) {
					String attrJoinAttr = (String) vectorSelectAttr.elementAt(i);
					StringTris ST = (StringTris) rightOrd.elementAt(i);
					// The third field comes from rifTable and is null for an attribute absent from
					// it.
					phyProp.order.addElement(
						new StringTris(attrJoinAttr, ST.second(), (String)rifTable.get(attrJoinAttr)));
				}
				return phyProp;
			} else
				return null;
		} else {
			//bisogna accorpare lo stesso ordinamento a quello di input[otherInput]
			PhysicProp phyProp = new PhysicProp();
			// Not ordered: the right input must be sorted to copy the left input's order on its
			// own join attributes, taking directions position by position.
			vectorSelectAttr =
				Misc.findJoinAttr(
					vectorSelectAttr,
					inpuT.logicProps().tables,
					rifTable);
			Vector rightOrd_ = input[otherInput].phyProps().order;
			for (int i = 0; i < vectorSelectAttr.size(); i++) {
				String attrJoinAttr = (String) vectorSelectAttr.elementAt(i);
				StringTris ST = (StringTris) rightOrd_.elementAt(i);
				phyProp.order.addElement(
					new StringTris(attrJoinAttr, ST.second(), (String)rifTable.get(attrJoinAttr)));
			}
			return phyProp;
		}
	}	
} 

///////////////////////////////////////////////////////////////////////////////////////

public Vector applyAlg(Operator logic, Algorithm sinistra, Algorithm destra)
	throws Exception { 
	//se in input abbiamo un MergeJoin allora non si deve applicare
	Vector tmp = new Vector(1, 1);
	// A merge join directly over another merge join on the left is never proposed; an empty vector
	// means the algorithm does not apply.
	if (sinistra instanceof SortMergeAlgo) {
		return tmp;
	}
	//solo se la condizione e' un'equivalenza e non una costante booleana
	//applichiamo il merge join
	if (!(logic.logicProps().condition instanceof EqExp)) {
		return tmp;
	}
	// Only reached for an EqExp, so this branch holds only if EqExp itself is a BoolConst.
	if (logic.logicProps().condition instanceof BoolConst) {
		return tmp;
	}

	PhysicProp phyPropSx = sinistra.phyProps();
	PhysicProp phyPropDx = destra.phyProps();
	// Only the first left table is checked for primary-key membership, even when the left input
	// spans several tables.
	Vector<StringPair> vectorSx = sinistra.logicProps().tables;
	Vector vectorDx      = destra.logicProps().tables;
	// prendiamo la condizione di join

	// operatori di join - possono essere tanti solo se sono in AND tra loro
		Vector ano = logic.logicProps().condition.selectAttributes();
		//selezioniamo solo quelli che appartengono effettivamente alla tabella esterna
		Vector<String> AttrJoinTabEsterna = Misc.findJoinAttr(ano, vectorSx, ((JoinOp)logic).rifTable());
		//prima  di confrontarli sopprimiamo il dot e ritorniamo solo la parte che segue il dot
		Vector<String> SuffixAttrJoinTabEsterna = Misc.vectorSuffixFromStringWithDot(AttrJoinTabEsterna);
		//nel caso della relazione esterna considerata andiamo a vedere quale e' l'attributo incluso 
		//in una chiave primaria
		Vector AttrPKKey = GC_SYSKEYS.getAttrPrimaryKey(Misc.suffix(vectorSx.elementAt(0).first()));

		// The left join attributes, stripped of their prefix, must match the outer table's primary
		// key, otherwise no candidate is produced.
		if(!Misc.confronto(SuffixAttrJoinTabEsterna, AttrPKKey)){
			   return tmp;  
			}

	boolean leftOrdered =
		Misc.containsVectorInVector(
			ano,
			phyPropSx.order,
			vectorSx,
			((JoinOp)logic).rifTable());
	boolean rightOrdered =
		Misc.containsVectorInVector(
			ano,
			phyPropDx.order,
			vectorDx,
			((JoinOp)logic).rifTable());
	
	// Left ordering is mandatory in every case; right ordering is checked only when both inputs
	// are single tables.
	if (!leftOrdered)
		return tmp;
	
	// For two base tables both orders must exist and be equal, since no enforcer is asked for
	// here; deeper inputs rely on propsRequired to require a sort.
	if (vectorSx.size() == 1 && vectorDx.size() == 1) {
		// entrambi gli input devono essere ordinati e con lo stesso ordinamento
		if (!leftOrdered || !rightOrdered)
			return tmp;
		if (Misc.compare(phyPropSx.order, phyPropDx.order) == false)
			return tmp;
	}

	// A fresh clone is returned so the optimizer can attach inputs and properties to it without
	// touching this prototype.
	tmp.addElement((BinaryAlgorithm) clone());
	return tmp;
}

///////////////////////////////////////////////////////////////////////////////////////

public boolean appliable(Operator logic, Algorithm g, Algorithm d)
	throws Exception {
	// Always true: the real applicability checks are in applyAlg.
	return true;
}

///////////////////////////////////////////////////////////////////////////////////////

public PhysicProp makePhysicProp() throws Exception {
	return new PhysicProp(this);
}

///////////////////////////////////////////////////////////////////////////////////////

@Override
public Object clone() {

	Vector[] raff = new Vector[enforcers.length];
	for (int i = 0; i < enforcers.length; i++) {
		raff[i] = new Vector(0, 1);
		for (int j = 0; j < enforcers[i].size(); j++)
			raff[i].addElement(((Algorithm) enforcers[i].elementAt(j)).clone());
	}
	return new SortMergeAlgo(raff, opt);
}

///////////////////////////////////////////////////////////////////////////////////////

public String toString() {
	// Without physical properties or children, a fixed placeholder is printed so toString never
	// reaches missing inputs.
	if (phyProps() != null && figli.length > 0) {
		return "MergeJoin "
			+ phyProps().costo
			+ " {"
			+ leftInput()
			+ ","
			+ rightInput()
			+ "}";
	} else {
		return "MergeJoin 0";
	}
}

public String sdeb0() {
	return ("SortMergeAlgo");
}

///////////////////////////////////////////////////////////////////////////////////////

public PhysicalOperator generatePhysicalOperatorTree(Vector param)
	throws DeadlockException {

	// The first element of param must be a MyPrintWriter; the same param is passed down to both
	// inputs.
	return (new PhyOp_SortMerge(
		(PhysicalOperator) (leftInput().generatePhysicalOperatorTree(param)),
		(PhysicalOperator) (rightInput().generatePhysicalOperatorTree(param)),
		logicProps().condition,
		(MyPrintWriter) param.elementAt(0)));
}

///////////////////////////////////////////////////////////////////////////////////////

public String toWindow(int dist) {
	String testoOut = "";
	StringBuffer SB = new StringBuffer();
	for (int x = 0; x < dist; x++) {
		SB.append(" ");
	}
	String spazi = SB.toString();
	//add each input and an appropriate indentation before
	testoOut = testoOut + "\n" + spazi + "MergeJoin(";
	testoOut = testoOut + leftInput().toWindow(dist + 10);
	testoOut = testoOut + rightInput().toWindow(dist + 10);
	//add the condition and an appropriate indentation before
	//poiche' spesso la condizione e' un boolConst, verifichiamo il tipo per non stamparla a video
	if (logicProps().condition instanceof BoolConst) {
		testoOut = testoOut + "\n" + spazi + "         )";
	} else {
		testoOut =
			testoOut + "\n" + spazi + "          " + logicProps().condition;
		testoOut = testoOut + "\n" + spazi + "         )";
	}
	return testoOut;
} //window

///////////////////////////////////////////////////////////////////////////////////////

public String ResultType() {
	//nella stringa Risultato metteremo {tipoAttributi1, tipoAttributi2}
	String Risultato =leftInput().ResultType()+", "+rightInput().ResultType();
	// testoOutMio and the types are built but not returned; the result is only the children's
	// types joined by ", ".
	String testoOutMio = "";
	String TipoAttr="";
	for (int i = 0; i < phyProps().attributi.size(); i++) {
		StringTris ST = (StringTris) phyProps().attributi.elementAt(i);
		String a=ST.toString();
		String AttributoFirst=((StringTris)phyProps().attributi.elementAt(i)).first();
		String CorrVarSecond=((StringTris)phyProps().attributi.elementAt(i)).second();
		String RelThird=((StringTris)phyProps().attributi.elementAt(i)).third();
		
		String AttributoResult=RelThird+"."+AttributoFirst;
		try{
			TipoAttr=GC_SYSCOLS.getType(AttributoFirst,RelThird).toString();
			}
		catch(Exception e){
			}
		
		// A correlation variable, when present, replaces the relation name as prefix.
		if ( CorrVarSecond!=null ) {
			AttributoResult = CorrVarSecond+"."+AttributoFirst;
		}	
	
		if (i == 0) {
			testoOutMio = testoOutMio + AttributoResult +" "+TipoAttr;
		} 
		else{
			testoOutMio = testoOutMio + ", " + AttributoResult +" "+TipoAttr;
		} //else
	} //for
	return Risultato;
	}

///////////////////////////////////////////////////////////////////////////////////////

public LTree toDisplay() {
	String testoOut = "";
	LTree nodo = null;
	if (!BDConnect.mostraAlberoLogico() )
		testoOut = "Operator    : MergeJoin";
	else
		testoOut = "Operator    : Join";
	testoOut = testoOut + "\nResult Type : {{(" + ResultType() + ")}}";
	if (logicProps().condition instanceof BoolConst) {
		testoOut = testoOut + "";
	} else {
		testoOut = testoOut + "\nCondition   : " + logicProps().condition.toWindow(14);
	} //else
	if (!BDConnect.mostraAlberoLogico()){
		testoOut = testoOut + "\nOrder       : ";
	if (phyProps().order.size() != 0) {
		for (int i = 0; i < phyProps().order.size(); i++) {
			testoOut =
				testoOut
					+ (i == 0
						? ((StringTris) phyProps().order.elementAt(i)).first()
							+ " "
							+ ((StringTris) phyProps().order.elementAt(i)).second()
						: ", "
							+ ((StringTris) phyProps().order.elementAt(i)).first()
							+ " "
							+ ((StringTris) phyProps().order.elementAt(i)).second());
		} //for
	} //if
	else {
		testoOut = testoOut + "none";
	}

	testoOut = testoOut + "\nCardinality : " + (int) logicProps().numTuples() + " Records";
	testoOut = testoOut + "\nCost        : " + (int) phyProps().costo+ " Logical Reads";
	}
	
	// In logical-tree mode the node shows the join symbol and omits order, cardinality and cost.
	if (BDConnect.mostraAlberoLogico() ) nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u22C8 </font>", testoOut);
	else
	  nodo = new LTree("MergeJoin", testoOut);
	
	LTree figlioSx = leftInput().toDisplay();
	LTree figlioDx = rightInput().toDisplay();
	figlioSx.makeChildOf(nodo);
	figlioDx.makeChildOf(nodo);

	return nodo;
}
} //class SortMergeAlgo
