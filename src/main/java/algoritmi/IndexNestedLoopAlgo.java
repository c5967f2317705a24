package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSINDEXS;

import java.util.Vector;

import operatori.JoinOp;
import operatori.Operator;

import opt.SearchStrategy;

import phrase.AndExp;
import phrase.BoolConst;
import phrase.EqExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;
import phrase.StrConst;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_Filter;
import value.physicalOperators.PhyOp_IndexNestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

//(Operatore nella fisica del costo equivalente a IndexNestedLoopsOp)
public class IndexNestedLoopAlgo extends BinaryAlgorithm{
	public Expression selectCondition=null;

	//Questa e' la condizione che riguarda SOLO la seconda relazione: se ne esce fuori solo l'equalita' allora
	//la condizione dipendera' solo dall'indice.
	//Nella teoria del costo e' la condizione c1 dell'operatore indexNL
	//Va applicata all'indice !!!
	public Expression conditionIndex=null;

	private boolean scambia=false;
	private Expression filterCond=null;
	private Expression indexCond=null;
	public String index;

	public IndexNestedLoopAlgo (Vector[] rafforzatori,SearchStrategy opt) {
		this.enforcers= rafforzatori;
		this.opt=opt;
	}

	//Essendo un operatore di selezione con una condizione che non riguarda l'indice.
	// si potrebbe vedere come una semplice select con puntatori ad indice.
	public Boolean hasExtraConditions(){
		if(selectCondition instanceof NullConst || conditionIndex instanceof NullConst) System.out.println("&&&&&&");
		// Returns false when there is no residual condition or when it is the very same object as
		// the index condition. The check is reference identity, so an equal but distinct
		// expression still counts as extra and adds a Filter on top.
		if(selectCondition == null || this.conditionIndex== selectCondition) return false;
		else  return true;
	}

	//Non assume mai valori null
	void selectConditionNotNull(){
		if(selectCondition instanceof NullConst) System.out.println("&&&&&&");
		if(selectCondition==null)	{
			System.out.println("Errore grave: select Condition is null inside IndexNestedLoop ***");
			// Calling a method on the null condition throws NullPointerException on purpose, so a
			// missing selectCondition stops the caller here and does not print a partial tree.
			selectCondition.toString();
		}
	}

	/*Prendo in considerazione tutti gli indici disponibili sulla relazione (che suppongo
	 * sia nella parte destra))
	 * E per ognuno determino se c'e' la condizione per applicare l'operatore INL
	 * senza che con ciò sia obbligatop applicare anche la select.*/
	@Override
	public Vector applyAlg(Operator logic, Algorithm leftInput, Algorithm rightInput) throws Exception {
		Vector algos=new Vector(1,1);

		//Per calcolare il costo dell'algoritmo, deve calcolare
		//e' impregnato dell'oggetto Query.
		leftInput.phyProps();
		rightInput.phyProps();

		//da migliorare per più di una relazione a destra
		if (rightInput.logicProps().tables.size()>1) return algos;

		// The relation is read from the logical operator's right input, while the single-table
		// check just above uses the rightInput algorithm. The two are assumed to describe the same
		// relation.
		String relationName=((StringPair)logic.rightInput().logicProps().tables.elementAt(0)).first();

		//prendo tutti nomi di tutti gli indici inviduabili sulla relazione relationName
		Vector indexs=GC_SYSINDEXS.getAllIndexs(relationName);

			for (int i=0; i<indexs.size(); i++) {
				// The shared field is overwritten on every iteration and is left at the last index
				// examined. The clones take their index from the explicit assignment further down.
				index=(String)indexs.elementAt(i);
				// The join condition is recomputed for every index even though it does not depend
				// on the index. Only conditionIndex varies per iteration.
				Expression condition=logic.logicProps().condition.selectCondition(opt.query.seqTab,
						opt.query.rifTable);
				// Only the conjunct usable on this index is taken. A NullConst result means the
				// index cannot serve the join.
				Expression conditionIndex=Misc.selectConditionIndex(rightInput.logicProps().tables,condition,index,
						((JoinOp)logic).rifTable());
				//if conditionIndex contiene solo l'uguaglianza esatta

				if (!(conditionIndex instanceof NullConst)  && conditionIndex.isAndOfEqual()) {

					//creo una nuova istanza dell'algoritmo (con la condizione c1 giusta)
					IndexNestedLoopAlgo newINL=(IndexNestedLoopAlgo)clone();

					// This assigns the clone's field, not the local variable of the same name that
					// shadows it inside the loop.
					newINL.conditionIndex=conditionIndex;

					//pongo la condizione c2 all'interno di newINL
					newINL.selectCondition = condition;
					// The whole join condition is kept as the residual condition, and a Filter on
					// top applies it, because it is a different object from conditionIndex: the
					// index is searched with one outer value per key attribute, so a second
					// equality of conditionIndex on the same attribute is checked only there.

					newINL.index=index;
					algos.addElement(newINL);
				}
			}
			return algos;
	}

	/* Devo ritornare PhysicProp con la condizione ausiliaria: il primo attributo di join
	* = c, i successivi = d, e, ...
	*/
	@Override
	 public PhysicProp propsRequired (Operator logic, Algorithm[] inputs, int n) {
		 // The outer (left) input, n==0, has no requirement. Only the inner side must offer the
		 // index and the auxiliary equality.
		 if  (n==0)
		 {
		 	return null;
		 }

		 //Mi serve per sapere quale e' l'equalfield!
		 Vector joinAttr=Misc.findJoinAttr(conditionIndex.selectAttributes(),inputs[n].logicProps()
				 .tables,opt.query.rifTable);

		 //Il primo è quello da cui iniziare, gli altri dei quali vedere se l'input
		 //lo ha o no.
		 String attr=(String)joinAttr.elementAt(0);
		 // The first join attribute is equated to the placeholder constant "c" and the following
		 // ones to "d", "e", and so on. For example, join attributes [a,b,x] give a="c" AND b="d"
		 // AND x="e". Past 'z' the char increment continues into non-letter characters.
		 Expression condition= new EqExp(new IdeExp(attr), new StrConst("c"));

		 char c='d';
		 for(int x=1; x<joinAttr.size();x++)
		 {
		 	attr=(String)joinAttr.elementAt(x);
		 	IdeExp exp=new IdeExp(attr);

		 	condition=new AndExp(condition,new EqExp(exp,new StrConst(""+(c++))));
		 }

		 PhysicProp prop=new PhysicProp();
		 prop.index=index;
		 prop.auxCondition=condition;
		 return prop;
	 }


	@Override
	public PhysicProp makePhysicProp() throws Exception {
		return new PhysicProp(this);
	}


	@Override
	public Object clone() {
		// Enforcers are cloned deeply, one list per slot, so that candidate algorithms do not
		// share enforcer instances. The conditions are copied by reference.
		Vector raff[]=new Vector[enforcers.length];
		for (int i=0; i<enforcers.length; i++) {
			raff[i]=new Vector(0,1);
			for (int j=0; j<enforcers[i].size(); j++)
				raff[i].addElement(((Algorithm)enforcers[i].elementAt(j)).clone());
		}


		IndexNestedLoopAlgo newINL=new IndexNestedLoopAlgo(raff,opt);
		newINL.index=index;
		newINL.selectCondition=selectCondition;
		newINL.conditionIndex=conditionIndex;
		return newINL;
	}


	@Override
	public String toString() {
		if  (phyProps()==null)
			return "IndexNestedLoop 0";
		return "IndexNestedLoop "+phyProps().costo+" {"+leftInput()+","+rightInput()+"}";
	}


	@Override
	public String sdeb0() {
		// The bracketed condition is only printed when it is a NullConst. Otherwise only the index
		// name follows.
		return "IndexNestedLoopAlgo"+ ((selectCondition!=null && selectCondition instanceof NullConst)?
				"["+selectCondition.toString()+"]" :"")+
				(index!=null? index :"");
	}


	public String toWindowINL(int dist){
		String testoOut ="";
		// stampo la prima riga
		StringBuffer SB= new StringBuffer();
		for (int x=0; x<dist;x++) SB.append(" ");
		String spazi=SB.toString();
		testoOut +=  "\n"+spazi+"IndexNestedLoop(";
		// 7 and 9 are added to the current indent to line the children up after
		// "IndexNestedLoop(".
		testoOut += leftInput().toWindow(dist+7+9);

		// When the right input is an index scan over a FilterAlgo, the filter is shown wrapped
		// around the right input. This relies on toWindow or generatePhysicalOperatorTree having
		// set scambia and filterCond first.
		if(scambia){
			testoOut +=  "\n"+spazi+"                Filter(";
			testoOut += rightInput().toWindow(dist+7+16);
			testoOut += "\n"+spazi+"                       ";
			testoOut += filterCond.toWindow(dist+7+16);
			testoOut += "\n"+spazi+"                      )";
		}else
		testoOut += rightInput().toWindow(dist+7+9);

		// A BoolConst index condition is not printed, and only the closing parenthesis is shown.
		if(conditionIndex instanceof BoolConst){
			testoOut +=  "\n"+spazi+"               )";
		}else{
			testoOut +=  "\n"+spazi+"                "+conditionIndex.toString();
			testoOut +=  "\n"+spazi+"               )";
		}
		return testoOut;

	}


	public String toWindowFilter(int dist){
		String testoOut ="";
		// stampo la prima riga
		StringBuffer SB= new StringBuffer();
		for (int x=0; x<dist;x++) SB.append(" ");
		String spazi=SB.toString();

		testoOut +=  "\n"+spazi+"Filter(";
		testoOut += toWindowINL(dist+6+1);
		testoOut +=  "\n"+spazi+"       ";
		// selectCondition must be non-null here, otherwise the call above throws before any output
		// is appended.
		selectConditionNotNull();
		testoOut += selectCondition.toWindow(dist+6+1);
		testoOut +=  "\n"+spazi+"      )";

		return testoOut;
	}


	@Override
	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
		MyPrintWriter output=(MyPrintWriter)param.elementAt(0);

		//siamo sicuri che la parte destra contiene un operatore.
		//Questo non e' detto sempre: devo tenere conto del filtro
		PhysicalOperator PhyOpInterno =null;
		PhysicalOperator PhyOpEsterno =null;

		// This detects a right input whose child is a FilterAlgo and records its conditions. A
		// right input that is neither IndexFilterAlgo nor IndexOnlyFilterAlgo would fail the cast
		// in the else branch.
		if(rightInput().figli!=null && rightInput().input() instanceof FilterAlgo){
			scambia=true;

			// indexCond is recorded but not used afterwards in this method.
			if(rightInput() instanceof IndexFilterAlgo)
				indexCond=((IndexFilterAlgo)rightInput()).condition;
			else
				indexCond=((IndexOnlyFilterAlgo)rightInput()).condition;

			filterCond=((FilterAlgo)rightInput().input()).logicProps().condition;
		}

				// IndexFilterAlgo is built through myGeneratePhysicalOperatorTree, while the other
				// inputs use generatePhysicalOperatorTree. When scambia is set, the filter
				// condition is applied as a PhyOp_Filter above the inner operator.
				if (rightInput()  instanceof IndexFilterAlgo)  {
					if (scambia)	{
						PhyOpInterno= ((IndexFilterAlgo)rightInput()).myGeneratePhysicalOperatorTree(param);
						PhyOpInterno= new PhyOp_Filter (PhyOpInterno, filterCond, output);
					}else
					PhyOpInterno= ((IndexFilterAlgo)rightInput()).myGeneratePhysicalOperatorTree(param);
				}//posso avere un figlio e/o filter
				else
				{
					if (rightInput()  instanceof IndexOnlyFilterAlgo)
					{

						if (scambia)
						{
							PhyOpInterno= ((IndexOnlyFilterAlgo)rightInput()).generatePhysicalOperatorTree(param);
							PhyOpInterno= new PhyOp_Filter (PhyOpInterno, filterCond, output);
						}
						else
						PhyOpInterno= ((IndexOnlyFilterAlgo)rightInput()).generatePhysicalOperatorTree(param);
					}
					else PhyOpInterno= rightInput().generatePhysicalOperatorTree(param);
				}




				// The outer input is generated only after the inner one. param is shared by both,
				// and element 0 must be the MyPrintWriter.
				PhysicalOperator PhyOp = new PhyOp_IndexNestedLoop( leftInput().generatePhysicalOperatorTree(param),
						PhyOpInterno,
						conditionIndex, output);

		// A residual condition becomes a Filter above the whole join, not a filter on the inner
		// side.
		if(hasExtraConditions())
			PhyOp = new PhyOp_Filter(PhyOp ,selectCondition ,output);

		return PhyOp;
	}


	@Override
	public String toWindow(int dist){
		String testoOut ="";
		//FORSE DA VERIFICARE
		if(rightInput().figli!=null && rightInput().input() instanceof FilterAlgo){
			scambia=true;

			if(rightInput() instanceof IndexFilterAlgo)
				indexCond=((IndexFilterAlgo)rightInput()).condition;
			else
				indexCond=((IndexOnlyFilterAlgo)rightInput()).condition;
			filterCond=((FilterAlgo)rightInput().input()).logicProps().condition;

		}
		if(hasExtraConditions()){
			testoOut +=   this.toWindowFilter(dist);

		} else {
			testoOut +=   this.toWindowINL(dist);
		}


		return testoOut;
	}


	@Override
	public String ResultType()
	{
		return  leftInput().ResultType()+", "+rightInput().ResultType();
	}

	/**
	 * Variante,con in testa una select e l'implementazione del join tra i figli
	 * Il vecchio metodo modificato che fa anche la selezione. */
	 public LTree toDisplaySenzaPianoLogico() {

		//aggiorna scambia e filterCond
		toWindow(16);
		String testoOut  = "";

		LTree nodo =null;

		if(hasExtraConditions()){
			nodo = this.toDisplayFilter();

		}else{
			nodo = this.toDisplayINL();
		}

		 return nodo;
	 }//method


	/*Voglio la selezione e in basso l'operatore INL*/
	public  LTree toDisplayFilter(){

		String testoOut   ="";
		LTree nodo =null;


			testoOut =  "Operator    : Filter";
			testoOut += "\nResult Type : {{("+ResultType()+")}}";

			selectConditionNotNull();

			testoOut += "\nCondition   : "+selectCondition.toWindow(14);

			testoOut += "\nOrder       : ";
			if (phyProps().order.size()!=0) {
				for (int i=0; i<phyProps().order.size(); i++)
					testoOut+= (i==0?((StringTris)phyProps().order.elementAt(i)).first()+" "+
							((StringTris)phyProps().order.elementAt(i)).second():
								", "+((StringTris)phyProps().order.elementAt(i)).first()+" "+
								((StringTris)phyProps().order.elementAt(i)).second());
			}
			else testoOut+="none";

			testoOut += "\nCardinality : "+(int)logicProps().numTuples()+" Records";
			testoOut += "\nCost        : "+(int)phyProps().costo+" Logical Reads";


			nodo = new LTree("Filter", testoOut);
			System.out.println("+++++INLAlgo  toDisplayFilter crea new LTree(\"Filter\",testoOut) usa toDisplayINL(); ");
			LTree figlio = this.toDisplayINL();
			figlio.makeChildOf(nodo);
		System.out.println("INLAlgo FINE toDisplayFilter ");
		return nodo;
	}//method

	/*Voglio in alto l'operatore dei figli join/filter  e in basso l'operatore TableScan o IndexScan.
	PROVARE L'IMPLMENTAZIONE se e' solo questidue casi indipendentemnte se e' la parte destra o sinistra*/
	public LTree toDisplayINL(){

		//In conclusione bisogna separare le condizioni da mettere nell'operatore
		//e quelle di un eventuale operatore FILTER messo sotto

		String testoOut   ="";
		LTree nodo =null;
		LTree figlioDx =null;

		// DEVO RENDERE ALLA SOLITA MANIERA All'OPERAZIONE FILTER del DX o a quella
		// del solo FILE
		if(scambia){
			LTree figlio = (rightInput().toDisplay() );

			testoOut =  "Operator    : Filter";
			testoOut += "\nResult Type : {{("+ResultType()+")}}";
			testoOut += "\nCondition   : "+filterCond.toWindow(14);

			testoOut += "\nOrder       : ";
			// When scambia is set, the order, cardinality and cost shown for the Filter node are
			// those of the right input's child.
			if (rightInput().input().phyProps().order.size()!=0) {
				for (int i=0; i<rightInput().input().phyProps().order.size(); i++)
					testoOut+= (i==0?((StringTris)rightInput().input().phyProps().order.elementAt(i)).first()+" "+
							((StringTris)rightInput().input().phyProps().order.elementAt(i)).second():
								", "+((StringTris)rightInput().input().phyProps().order.elementAt(i)).first()+" "+
								((StringTris)rightInput().input().phyProps().order.elementAt(i)).second());
			}
			else testoOut+="none";

			testoOut += "\nCardinality : "+(int)rightInput().input().logicProps().numTuples()+" Records";
			testoOut += "\nCost        : "+(int)rightInput().input().phyProps().costo+" Logical Reads";

			figlioDx = new LTree("Filter", testoOut);
			figlio.makeChildOf(figlioDx);

		} else figlioDx = rightInput().toDisplay();

			testoOut =  "Operator    : IndexNestedLoop";
			testoOut += "\nResult Type : {{("+ResultType()+")}}";

			if(!(conditionIndex instanceof BoolConst)){
				testoOut += "\nCondition   : "+conditionIndex.toWindow(14);
			}
			testoOut += "\nOrder       : ";
			if (phyProps().order.size()!=0) {
				for (int i=0; i<phyProps().order.size(); i++)
					testoOut+= (i==0?((StringTris)phyProps().order.elementAt(i)).first()+" "+
							((StringTris)phyProps().order.elementAt(i)).second():
								", "+((StringTris)phyProps().order.elementAt(i)).first()+" "+
								((StringTris)phyProps().order.elementAt(i)).second());
			}
			else testoOut+="none";

			testoOut += "\nCardinality : "+(int)logicProps().numTuples()+" Records";
			testoOut += "\nCost        : "+(int)phyProps().costo+" Logical Reads";

			nodo = new LTree("IndexNestedLoop", testoOut);
			LTree figlioSx = leftInput().toDisplay();
			figlioSx.makeChildOf(nodo);
			figlioDx.makeChildOf(nodo);

			return nodo;
	}

	@Override
 public LTree toDisplay(){

	 // When the logical tree is hidden, the physical-only display is used. The later check on the
	 // same flag can then never be true.
	 if (!BDConnect.mostraAlberoLogico()) {
		 LTree nodoPF =toDisplaySenzaPianoLogico();
	 	return nodoPF;
	 }

	toWindow(16);

	String testoOut   ="";
	LTree nodo =null;

	//Provare ad avere data una condizione e quindi o un filtro o l'operazione da sola
	if (!BDConnect.mostraAlberoLogico()) {
		if(hasExtraConditions()){
			nodo = this.toDisplayFilterConPianoLogico();

		}else{
			nodo = this.toDisplayINLConPianoLogico();
		}
		return nodo;
	}

	if(hasExtraConditions()){
		nodo = this.toDisplayFilterConPianoLogico();

	}else{
		nodo = this.toDisplayINLConPianoLogico();
	}
	return nodo;
 }



	/*Voglio la selezione e in basso l'operatore INL*/
	public  LTree toDisplayFilterConPianoLogico(){

		String testoOut   ="";
		LTree nodo =null;

		if (!BDConnect.mostraAlberoLogico()) {
			testoOut =  "Operator    : Filter";
			testoOut += "\nResult Type : {{("+ResultType()+")}}";

			selectConditionNotNull();

			testoOut += "\nCondition   : "+selectCondition.toWindow(14);

			testoOut += "\nOrder       : ";
			if (phyProps().order.size()!=0) {
				for (int i=0; i<phyProps().order.size(); i++)
					testoOut+= (i==0?((StringTris)phyProps().order.elementAt(i)).first()+" "+
							((StringTris)phyProps().order.elementAt(i)).second():
								", "+((StringTris)phyProps().order.elementAt(i)).first()+" "+
								((StringTris)phyProps().order.elementAt(i)).second());
			}
			else testoOut+="none";

			testoOut += "\nCardinality : "+(int)logicProps().numTuples()+" Records";
			testoOut += "\nCost        : "+(int)phyProps().costo+" Logical Reads";


			nodo = new LTree("Filter", testoOut);
			LTree figlio = this.toDisplayINLConPianoLogico();
			figlio.makeChildOf(nodo);

			return nodo;
		}
		testoOut =  "Operator    : Filter";
		testoOut += "\nResult Type : {{("+ResultType()+")}}";

		selectConditionNotNull();

		testoOut += "\nCondition   : "+selectCondition.toWindow(14);

		nodo = new LTree("Filter", testoOut);
		LTree figlio = this.toDisplayINLConPianoLogico();
		figlio.makeChildOf(nodo);

		return nodo;
	}//method





	/*Voglio in alto l'operatore dei figli join/filter  e in basso l'operatore TableScan o IndexScan.
	PROVARE L'IMPLMENTAZIONE se e' solo questidue casi indipendentemnte se e' la parte destra o sinistra*/
	public LTree toDisplayINLConPianoLogico(){

		String testoOut   ="";
		LTree nodo =null;
		LTree figlioDx =null;

		// Without the logical tree, full physical details are shown. With it, the nodes get
		// symbolic labels and only the operator, type and condition.
		if (!BDConnect.mostraAlberoLogico()) {
			if(scambia){
				LTree figlio = (rightInput().toDisplay() );

				testoOut =  "Operator    : Filter";
				testoOut += "\nResult Type : {{("+ResultType()+")}}";
				testoOut += "\nCondition   : "+filterCond.toWindow(14);

				testoOut += "\nOrder       : ";
				if (rightInput().input().phyProps().order.size()!=0) {
					for (int i=0; i<rightInput().input().phyProps().order.size(); i++)
						testoOut+= (i==0?((StringTris)rightInput().input().phyProps().order.elementAt(i)).first()+" "+
								((StringTris)rightInput().input().phyProps().order.elementAt(i)).second():
									", "+((StringTris)rightInput().input().phyProps().order.elementAt(i)).first()+" "+
									((StringTris)rightInput().input().phyProps().order.elementAt(i)).second());
				}
				else testoOut+="none";

				testoOut += "\nCardinality : "+(int)rightInput().input().logicProps().numTuples()+" Records";
				testoOut += "\nCost        : "+(int)rightInput().input().phyProps().costo+" Logical Reads";

				figlioDx = new LTree("Filter", testoOut);
				figlio.makeChildOf(figlioDx);

			} else figlioDx = rightInput().toDisplay();

				testoOut =  "Operator    : IndexNestedLoop";
				testoOut += "\nResult Type : {{("+ResultType()+")}}";

				if(!(conditionIndex instanceof BoolConst)){
					testoOut += "\nCondition   : "+conditionIndex.toWindow(14);
				}
				testoOut += "\nOrder       : ";
				if (phyProps().order.size()!=0) {
					for (int i=0; i<phyProps().order.size(); i++)
						testoOut+= (i==0?((StringTris)phyProps().order.elementAt(i)).first()+" "+
								((StringTris)phyProps().order.elementAt(i)).second():
									", "+((StringTris)phyProps().order.elementAt(i)).first()+" "+
									((StringTris)phyProps().order.elementAt(i)).second());
				}
				else testoOut+="none";

				testoOut += "\nCardinality : "+(int)logicProps().numTuples()+" Records";
				testoOut += "\nCost        : "+(int)phyProps().costo+" Logical Reads";

				nodo = new LTree("IndexNestedLoop", testoOut);
				LTree figlioSx = leftInput().toDisplay();
				figlioSx.makeChildOf(nodo);
				figlioDx.makeChildOf(nodo);

				return nodo;
		}


		/*Devo mettere uno qualisasi qualsiasi quindi
		anche in assenza di scambi*/
		if(scambia){
			LTree figlio = (rightInput().toDisplay() );

			testoOut =  "Operator    : Filter";
			testoOut += "\nResult Type : {{("+ResultType()+")}}";
			testoOut += "\nCondition   : "+filterCond.toWindow(14);

			// The label is HTML showing the selection symbol.
			figlioDx = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03c3 </font>",testoOut);
						figlio.makeChildOf(figlioDx);

		} else figlioDx = rightInput().toDisplay();
			testoOut =  "Operator    : Join"+"";
			testoOut += "\nResult Type : {{("+ResultType()+")}}";
			if(!(conditionIndex instanceof BoolConst)){
				testoOut += "\nCondition   : "+conditionIndex.toWindow(14);
			}
			// The label is HTML showing the join symbol.
			nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u22c8 </font>", testoOut);
			LTree figlioSx =leftInput().toDisplay();
			figlioSx.makeChildOf(nodo);
			figlioDx.makeChildOf(nodo);

		return nodo;

	}////method
}//class
