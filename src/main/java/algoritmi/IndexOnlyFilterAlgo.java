/*
 * Proposes index-only scan plans for a single-table query and later turns a chosen plan into a
 * physical operator and its display forms. applyAlg keeps an index when the whole query condition
 * can be answered on it and every projected column is one of its columns. generatePlanToPlan does
 * the same for group-by queries when no index is required, or checks a required index against all
 * the columns the query uses. Each candidate records its condition, index, projection lists,
 * relation, estimated cardinality and scan mode. generatePhysicalOperatorTree, toWindow,
 * ResultType and toDisplay read those fields after the properties are bound.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.util.Vector;

import operatori.Operator;
import operatori.SelectOp;

import opt.SearchStrategy;

import phrase.AsIdeExp;
import phrase.BoolConst;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_IndexOnlyFilter;
import value.physicalOperators.PhyOp_IndexOnlyFilterNL;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class IndexOnlyFilterAlgo extends Algorithm {
	
	/**
	 * Condition evaluated on the index; a BoolConst means the query had no condition to apply.
	 */
	public Expression condition=null;
	/**
	 * Name of the index this candidate scans, taken from the catalog's index list for the
	 * relation.
	 */
	public String index=null;
	/**
	 * Scan mode, set to "f" or "b" by the planning methods; any value other than "f" is shown as a
	 * backwards scan.
	 */
	public String mod=null;
	/**
	 * True for candidates built by generatePlanToPlan, false for those built by applyAlg.
	 */
	private boolean isEnforcer=false;
	/**
	 * Projection expressions handed to the physical operator; when empty, the operator is built
	 * without a projection list.
	 */
	public Vector attrProject=new Vector(0,1);
	/**
	 * Bare column names with any table prefix removed, used to check index coverage.
	 */
	public Vector onlyAttrProject=new Vector(0,1); //contiene gli attributi da proiettare
												   //e non ancora la loro rap. interna
	
												   
 	public boolean project=true;
 	/**
 	 * Relation name in first() and its alias in second(); the alias prefixes column names in the
 	 * result type.
 	 */
 	StringPair theRelation;
	/**
	 * Estimated row count, rounded up; stays 0 if the estimate throws.
	 */
	double cardinality=0;
	/**
	 * Selects the nested-loop physical operator; set only when the required physical property
	 * already carried an auxiliary condition.
	 */
	private boolean forIndexNestedLoop=false;
	
	

	/**
	 * Stores the search strategy in the inherited opt field, which gives access to the current
	 * query.
	 */
	public IndexOnlyFilterAlgo(SearchStrategy opt) {
		this.opt=opt;
	}

	public PhysicProp makePhysicProp() throws Exception {
		return new PhysicProp(this);  
	}
	
	/**
	 * Copies the planning fields onto a new instance; attrProject and condition are shared with
	 * the copy rather than duplicated, and onlyAttrProject keeps the new instance's empty vector.
	 */
	public Object clone() {
		IndexOnlyFilterAlgo newAlgo=new IndexOnlyFilterAlgo(opt);
		newAlgo.index=index;
		newAlgo.condition=condition;
		newAlgo.mod=mod;
		newAlgo.attrProject=attrProject;
		newAlgo.project=project;
		newAlgo.cardinality=this.cardinality;
		newAlgo.isEnforcer=this.isEnforcer;
		newAlgo.theRelation=this.theRelation;
		newAlgo.forIndexNestedLoop=this.forIndexNestedLoop;
		
		return newAlgo; 
	}
	public Vector applyAlg(Operator logic,Algorithm[] physic) throws Exception {
		
		Vector algos=new Vector(0,1);

		// Only single-table queries without group-by are handled here; any other query gets an
		// empty candidate list.
		if ((logic.opt.query.seqTab.size()>1) ||(logic.opt.query.attrGroup.size()>0)){
			return algos;
		}			
		String relation=((StringPair)logic.opt.query.seqTab.elementAt(0)).first();
		Vector attrPro=logic.opt.query.prjAttrs;
		
		
		//prendo tutti gli indici
		Vector indexs=GC_SYSINDEXS.getAllIndexs(relation);
			
		// Each index of the relation is tested on its own and produces at most one candidate.
		for (int i=0; i< indexs.size(); i++){
			String index=indexs.elementAt(i).toString();
			//prendo le colonne di quell'indice
			Vector attrIdx=GC_SYSKEYS.getColNameOrder(index,relation);
			
			// cond starts as NullConst so an index stays rejected unless a usable condition is
			// found.
			Expression cond=new NullConst();
			boolean applicabile=true;
			Vector atPr=new Vector(0,1);
			// With no query condition the scan needs no filter, so BoolConst(true) is used.
			// Otherwise the index is kept only if the condition reused on the index prints the
			// same as the whole query condition, so no residual predicate is left outside the
			// index.
			if (logic.opt.query.condition instanceof NullConst) { 
				cond=new BoolConst(true);
			}
			else {
				//ci riciclo una condizione sull'indice
				cond=Misc.selectConditionIndex(logic.opt.query.seqTab, logic.opt.query.condition,
							  index,logic.rifTable());
						  
			//se non trovo una condizione che mi apre l'indice allora l'indice non è applicabile
			if  ((cond instanceof NullConst)||(cond.toString().equals(logic.opt.query.condition.toString())==false)) {
				applicabile=false;
					}
			}
			// The quick size test rejects an index with fewer columns than there are projected
			// attributes before any names are compared.
			if (applicabile) {
				//a questo punto ho una condizione applicabile all'albero
				//a questo punto controllo se tutti gli attributi di proiezione sono nell'indice
				if (attrIdx.size()>=attrPro.size()) {
					for (int j=0; j<attrPro.size(); j++) {
							String attrPr;
							if (attrPro.elementAt(j) instanceof AsIdeExp)
													attrPr=((AsIdeExp)attrPro.elementAt(j)).corpo.toString();
						else
							attrPr=((IdeExp)attrPro.elementAt(j)).name;
						// Strips the table prefix before comparing with index column names: "t.a"
						// becomes "a", and a name without a dot is kept whole because indexOf
						// returns -1.
						String attrP=attrPr.substring(attrPr.indexOf(".")+1,attrPr.length());
						atPr.addElement(attrP);
						//alla fine se questo attributo non è contenuto nell'indice allora
						//l'indice non è applicabile
						boolean OK=false;
						for (int k=0; k <attrIdx.size(); k++) {
							String attrI=((StringPair)attrIdx.elementAt(k)).first();
							if (attrP.equals(attrI)) {
								OK=true;
								break;
								}
							}
						// One projected column missing from the index makes the whole index
						// unusable.
						if (OK==false) {
							applicabile=false;
							break;
							}	
						}
				}
				else {
					//l'indice ha meno attributi di quelli da proiettare
					applicabile=false;
				}
			}						
			if (applicabile) {
				
				IndexOnlyFilterAlgo newAlgo=new IndexOnlyFilterAlgo(this.opt);
				newAlgo.condition=cond;
				newAlgo.index=index; 
				// attrProject takes the query's projection expressions, while onlyAttrProject gets
				// the stripped names collected in the loop above.
				newAlgo.attrProject=opt.query.prjAttrs;
				newAlgo.onlyAttrProject=atPr;
				newAlgo.theRelation=(StringPair)logic.opt.query.seqTab.elementAt(0);
				
				
				try {
					// With no condition the estimate is the table's catalog count rounded up;
					// otherwise it is selectivity times that count, for example 0.1 × 995 = 99.5,
					// which rounds up to 100.
					if (cond instanceof BoolConst)
						newAlgo.cardinality=Math.ceil(GC_SYSTABLE.getEreg(newAlgo.theRelation.first()));
					else
						newAlgo.cardinality=Math.ceil(cond.selectivity(logic.rifTable())*(GC_SYSTABLE.getEreg(newAlgo.theRelation.first())));
				}
				catch (Exception e) {System.out.println("ECCEZIONE!!!!!!!!!"+e);}
				//la seguente è la definizione della modalità.
				String critIdx=((StringPair)attrIdx.elementAt(0)).second();		
			
				// critIdx is the direction of the first index column. If the first order-by column
				// is that column, the mode follows the asc/desc comparison below; for example, an
				// index on a asc with ORDER BY t.a desc gives "b". In every other case the mode
				// follows the index direction alone: asc gives "f", anything else gives "b".
				if (logic.opt.query.attrOrd.size()>0){
					String attriOrd=((StringPair)logic.opt.query.attrOrd.elementAt(0)).first();
					String attrOrd= attriOrd.substring(attriOrd.indexOf(".")+1,attriOrd.length());
					String critOrd=((StringPair)logic.opt.query.attrOrd.elementAt(0)).second();
					
					String attIdx=((StringPair)attrIdx.elementAt(0)).first();					
					if (attrOrd.equals(attIdx)){//se l'attributo dell'order by = il primo attributo dell'indice
						if ("asc".equals(critIdx)){
							if (critIdx.equals(critOrd)) newAlgo.mod="f"; 							
							else newAlgo.mod="b";	
						}
						else {
							if (critIdx.equals(critOrd)) newAlgo.mod="b"; 							
							else newAlgo.mod="f";
						}	
					}
					else { 
						if ("asc".equals(critIdx)) newAlgo.mod="f";
						else newAlgo.mod="b";
					}
				}
				//se non esiste l' order by
				else {
					if ("asc".equals(critIdx)) newAlgo.mod="f";
					else newAlgo.mod="b";
				} 
				algos.addElement(newAlgo);
			}	
	
		}
		return algos;
	}

	/**
	 * Builds enforcer candidates for a required physical property. With no required index it
	 * searches all indexes of the single relation for group-by use; with a required index it
	 * checks that one index against the query's columns.
	 */
	public Vector generatePlanToPlan(Operator logic,Algorithm physic,PhysicProp physicProp) throws Exception {

		Vector algos= new Vector(0,1);
		if (physicProp.index==null) {
			if (logic.opt.query.seqTab.size()>1) return algos;
			String relation=((StringPair)logic.opt.query.seqTab.elementAt(0)).first();	
			
			Vector indexs=GC_SYSINDEXS.getAllIndexs(relation);
			// In this branch the group-by list plays the role of the projection that the index
			// must cover.
			Vector attrPro=logic.opt.query.attrGroup;
			
			for (int i=0; i< indexs.size(); i++){
				Vector attPro=new Vector(0,1);
				Vector atPr=new Vector(0,1);
				String index=indexs.elementAt(i).toString();
				//prendo gli attributi di quell'indice
				Vector attrIdx=GC_SYSKEYS.getColNameOrder(index,relation);
		
				Expression cond=new NullConst();
				boolean applicabile=true;
				// The condition test works as in applyAlg: the index-reusable condition must print
				// the same as the whole query condition.
				if (logic.opt.query.condition instanceof NullConst) { 
					cond=new BoolConst(true);					
				}
				else {
					//ci riciclo una condizione sull'indice
					cond=Misc.selectConditionIndex(logic.opt.query.seqTab, logic.opt.query.condition,
							  index,logic.rifTable());
						  
					//se non trovo una condizione che mi apre l'indice allora l'indice non è applicabile
					if  ((cond instanceof NullConst)||(cond.toString().equals(logic.opt.query.condition.toString())==false)) {
						applicabile=false;
					}
				}
				
				if (applicabile) {
					//a questo punto ho una condizione applicabile all'albero
					//a questo punto controllo se tutti gli attributi del group by sono nell'indice
					if (attrIdx.size()>=attrPro.size()) {
						for (int j=0; j<attrPro.size(); j++) {
							String attrPr=(String)((StringPair)attrPro.elementAt(j)).first();
							String attrP=attrPr.substring(attrPr.indexOf(".")+1,attrPr.length());
							attPro.addElement(new IdeExp(attrP)); 			
							atPr.addElement(attrP);
							//l'attributo j-esimo del group by deve coincidere
							//con il j-esimo attributo dell'indice
							String attrI=(String)((StringPair)attrIdx.elementAt(j)).first();
							
							// The group-by columns must be a prefix of the index in the same
							// order; for example, index (a,b,c) with GROUP BY b,a fails on the
							// first column.
							if (!(attrP.equals(attrI))) {
									applicabile=false;							
									break;
							}	
						}
					}
						
					else {
						//l'indice ha meno attributi di quelli del group by
						applicabile=false;
					}
				}
				
				//ora vedo che se contiene anche altri attributi per le funzioni aggregate
				if (applicabile){
					// Every column read by an aggregate function must also be an index column, or
					// the index is dropped.
					if (opt.query.aggregFun.size()>0){
						Vector otherAttrToProject=new Vector(0,1);
						for (int l=0;l<opt.query.aggregFun.size();l++){
							Vector attrToControl=((IdeExp)opt.query.aggregFun.elementAt(l)).getAttribute();
							boolean allIn=true;
							for (int m=0; m<attrToControl.size();m++){
								String aToC=(String)attrToControl.elementAt(m);
								String aTC=aToC.substring(aToC.indexOf(".")+1,aToC.length());
								otherAttrToProject.addElement(aTC);
								boolean OK=false;
								for (int n=0; n<attrIdx.size();n++){
									String attrI=(String)((StringPair)attrIdx.elementAt(n)).first();
									//l'attributo della funzione aggregata deve essere tra quelli dell'indice
									if (aTC.equals(attrI)) {
											OK=true;
											break;
									}
								}		
								if (!OK) {
									allIn=false;
									break;
								}
							}
							if (!allIn) {
								applicabile=false;
								break;
							}
						}
						// Aggregate columns not already listed are appended after the group-by
						// columns, in both the name list and the expression list.
						if (applicabile==true) {
							if (otherAttrToProject.size()>0) {
								
								for (int h=0;h<otherAttrToProject.size();h++){
									
									String nAt=(String)otherAttrToProject.elementAt(h);
									boolean isInPrjAttr=false;
									
									for (int g=0;g<atPr.size();g++){
										if (nAt.equals((String)atPr.elementAt(g))) {
											isInPrjAttr=true;
											break;
										}
									}
									if (isInPrjAttr==false){
										atPr.addElement(nAt);
										attPro.addElement(new IdeExp(nAt));
									}	
								}
							}
						}
					}
				}

				if (applicabile){
					//ALTRIMENTI L'INDICE è APPLICABILE
					IndexOnlyFilterAlgo newAlgo=new IndexOnlyFilterAlgo(this.opt);
					newAlgo.condition=cond;
					newAlgo.index=index;
					newAlgo.attrProject=attPro;
					newAlgo.onlyAttrProject=atPr;
					newAlgo.theRelation=(StringPair)logic.opt.query.seqTab.elementAt(0);
				
				// The cardinality estimate matches applyAlg, but a failure here is ignored
				// silently and leaves cardinality at 0.
				try {
					if (cond instanceof BoolConst)
						newAlgo.cardinality=Math.ceil(GC_SYSTABLE.getEreg(newAlgo.theRelation.first()));
					else
						newAlgo.cardinality=Math.ceil(cond.selectivity(logic.rifTable())*(GC_SYSTABLE.getEreg(newAlgo.theRelation.first())));
				}
				catch (Exception e){}			
								
				//la seguente è la definizione della modalità.
				String critIdx=((StringPair)attrIdx.elementAt(0)).second();
				String attriOrd="";
				String critOrd="";
				// The ordering column is read from the first group-by entry and used only when the
				// query also has an order-by; otherwise it stays empty and is compared as it is.
				if ((opt.query.attrOrd.size()>0)&&(logic.opt.query.attrGroup.size()>0)){
					attriOrd=((StringPair)logic.opt.query.attrGroup.elementAt(0)).first();
					critOrd=((StringPair)logic.opt.query.attrGroup.elementAt(0)).second();						
				}
				String attrOrd= attriOrd.substring(attriOrd.indexOf(".")+1,attriOrd.length());
				String attIdx=((StringPair)attrIdx.elementAt(0)).first();					
				if (attrOrd.equals(attIdx)){//se l'attributo dell'order by = il primo attributo dell'indice
					if ("asc".equals(critIdx)){
						if (critIdx.equals(critOrd)) newAlgo.mod="f"; 							
						else newAlgo.mod="b";	
					}
					else {
						if (critIdx.equals(critOrd)) newAlgo.mod="b"; 							
						else newAlgo.mod="f";
					}	
				}
				else { 
						if ("asc".equals(critIdx)) newAlgo.mod="f";
						else newAlgo.mod="b";
					}
					
				// Properties are bound before the candidate is flagged as an enforcer and added to
				// the list.
				newAlgo.bindPhysicProp();
				newAlgo.isEnforcer=true;					
					
				algos.addElement(newAlgo);
				}	
			}
		 	return algos;
		}
		////////////////////////////////FINE FULL SCAN USA INDICE
			
		//Ora faccio la stessa cosa con la condizione
		else {
			// forceForFilter records that the condition had to be derived from the index here
			// rather than supplied by the required property.
			boolean forceForFilter=false;
			Expression theCondition=physicProp.auxCondition;
			if (theCondition==null) { //nessuna condizione ausiliaria: la ricavo sull'indice
				forceForFilter=true;
				theCondition=Misc.selectConditionIndex(physic.logicProps().tables,logic.logicProps().condition,physicProp.index,((SelectOp)logic).rifTable());
				// Without any condition usable on the required index, no candidate is produced.
				if (theCondition instanceof NullConst) return algos;
			}
			String relationName=((StringPair)physic.logicProps().tables.elementAt(0)).first();
			String tableName= ((StringPair)physic.logicProps().tables.elementAt(0)).second();
			Vector attrIdx=GC_SYSKEYS.getColNameOrder(physicProp.index,relationName);
			
			// Every column of this table that the query uses must be an index column, so the scan
			// never needs to read the base table.
			Vector allAttrOfRelation=opt.query.getAttrOfTable(((StringPair)physic.logicProps().tables.elementAt(0)));
			boolean applicabile=true;
			
			for (int i=0;i<allAttrOfRelation.size();i++){
				boolean OKi=false;
				for (int j=0;j<attrIdx.size();j++){
					if (((String)allAttrOfRelation.elementAt(i)).equals(((StringTris)attrIdx.elementAt(j)).first())){
						OKi=true;
						break;
					}	
				}
				if (OKi==false){ 
					applicabile=false;
					break;
					}
			}
			// attrProject stays empty in this branch, so the physical operator is later built
			// without a projection list.
			if (applicabile){
	
				IndexOnlyFilterAlgo newAlgo=new IndexOnlyFilterAlgo(this.opt);
				
				// Only a condition that came from the required property marks the plan for the
				// nested-loop operator.
				if (forceForFilter==false)newAlgo.forIndexNestedLoop=true;
			
				newAlgo.condition=theCondition;
				newAlgo.index=physicProp.index; 
				Vector atPr=new Vector(0,1);
				// The projected names here are all index columns, in index order.
				for (int i=0;i<attrIdx.size();i++){
					atPr.addElement(((StringTris)attrIdx.elementAt(i)).first());
				}
				newAlgo.onlyAttrProject=atPr;
				newAlgo.theRelation=(StringPair)physic.logicProps().tables.elementAt(0);
				try {
					if (newAlgo.condition instanceof BoolConst)
						newAlgo.cardinality=Math.ceil(GC_SYSTABLE.getEreg(newAlgo.theRelation.first()));
					else
						newAlgo.cardinality=Math.ceil((newAlgo.condition.selectivity(logic.rifTable()))
							*(GC_SYSTABLE.getEreg(newAlgo.theRelation.first())));
				}
				catch (Exception e){}
				
				//la seguente è la definizione della modalità.
				String critIdx=((StringPair)attrIdx.elementAt(0)).second();
				String attriOrd="";
				String critOrd="";
				// Unlike the group-by branch, the ordering column here is the first order-by
				// entry; when there is none, the empty string is compared with the first index
				// column.
				if (opt.query.attrOrd.size()>0){
					attriOrd=((StringPair)logic.opt.query.attrOrd.elementAt(0)).first();
					critOrd=((StringPair)logic.opt.query.attrOrd.elementAt(0)).second();
				}
				String attrOrd= attriOrd.substring(attriOrd.indexOf(".")+1,attriOrd.length());
				String attIdx=((StringPair)attrIdx.elementAt(0)).first();					
				if (attrOrd.equals(attIdx)){//se l'attributo dell'order by = il primo attributo dell'indice
					if ("asc".equals(critIdx)){
						if (critIdx.equals(critOrd)) newAlgo.mod="f"; 							
						else newAlgo.mod="b";	
					}
					else {
						if (critIdx.equals(critOrd)) newAlgo.mod="b"; 							
						else newAlgo.mod="f";
					}	
				}
				else { 
						if ("asc".equals(critIdx)) newAlgo.mod="f";
						else newAlgo.mod="b";
					}
					
				newAlgo.isEnforcer=true;
				
				// Only this branch binds the candidate to the logical and physical nodes before
				// binding its properties.
				newAlgo.bindToTree(logic,physic);
				
				newAlgo.bindPhysicProp();
				algos.addElement(newAlgo);
			}	
		}
		return algos;
	}		
		
	/**
	 * phyProps() is null until properties are bound, so the short form is returned before cost and
	 * index can be shown.
	 */
	public String toString() {
		if (phyProps()==null) return "IndexOnlyFilterAlgo";
		else return "IndexOnlyFilterAlgo "+phyProps().costo+" "+index+" {}";
	}

	public String sdeb0() {
		return "IndexOnlyFilterAlgo"+(condition!=null && condition instanceof NullConst ? "["+condition.toString()+"]":"")+((index!=null)? index : "");
	}
	/**
	 * Expects param's first element to be a MyPrintWriter. Picks the nested-loop or plain
	 * operator, each with or without a projection list, and passes the bound property's index
	 * rather than the index field.
	 */
	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
	
		MyPrintWriter output = (MyPrintWriter)param.elementAt(0);
		PhysicalOperator PhyOP;
		if (forIndexNestedLoop){
			 
			if (attrProject.size()>0){
				PhyOP=new PhyOp_IndexOnlyFilterNL(attrProject,theRelation,phyProps().index,mod,condition, output);
			}
			else {
				PhyOP=new PhyOp_IndexOnlyFilterNL(theRelation,phyProps().index,mod,condition, output);
			}	
		}
		else {
			if (attrProject.size()>0) {
				PhyOP=new PhyOp_IndexOnlyFilter(attrProject,theRelation,phyProps().index,mod,condition, output);
			}
			else {
				PhyOP=new PhyOp_IndexOnlyFilter(theRelation,phyProps().index,mod,condition, output);
			}
		}	
			return PhyOP;
	}

	
	/**
	 * Builds an indented text form, dist spaces deep, that omits the condition when it is
	 * BoolConst and adds a backwards line unless the mode is forward.
	 */
	public String toWindow(int dist) {
			String testoOut="";
		StringBuffer SB=new StringBuffer();
		for(int x=0; x<dist;x++) SB.append(" ");
		String spazi=SB.toString();
			
		testoOut+="\n"+spazi+"IndexOnlyFilter(";
		testoOut+="\n"+spazi+"                "+theRelation;
		testoOut+="\n"+spazi+"                "+index;
		if (!(condition instanceof BoolConst))
			testoOut+="\n"+spazi+"                "+condition;
		if (mod!="f")
			testoOut+="\n"+spazi+"                "+"backwards";
		testoOut+="\n"+spazi+"               )";
		return testoOut;	
	}

	/**
	 * Lists column names with their catalog types, separated by commas.
	 */
	public String ResultType() {
	String testoOut="";
		String Attributo="";
		String AttributoVar="";
		String TipoAttributo="";
		// Without projection, lists the bound attributes, prefixed by the alias when one exists.
		if (attrProject.size()<=0){
			
			for (int i=0;i<phyProps().attributi.size();i++){

				Attributo=((StringTris)phyProps().attributi.elementAt(i)).first();
				if (theRelation.second()!=null) {
					AttributoVar=theRelation.second()+"."+Attributo;
				}
				else {AttributoVar=Attributo;}
			
				try{
					TipoAttributo=GC_SYSCOLS.getType(Misc.quotedString(Attributo),theRelation.first()).toString();
				}
				catch (Exception e){}
			
				if (i==0){testoOut+=AttributoVar+" "+TipoAttributo;}
				else {testoOut+=", "+AttributoVar+" "+TipoAttributo;}
			}
			return testoOut;
		}
		else {
			// With projection, lists each expression with its type; a catalog failure stops the
			// loop and keeps the text built so far.
			String attrL=attrProject.elementAt(0).toString();
			try{
				TipoAttributo=GC_SYSCOLS.getType(Misc.quotedString(attrL),theRelation.first()).toString();
				attrL+=" "+TipoAttributo;
							
				for (int i=1;i<attrProject.size();i++){
					Attributo=attrProject.elementAt(i).toString();
					TipoAttributo=GC_SYSCOLS.getType(Misc.quotedString(Attributo),theRelation.first()).toString();
					attrL+=", "+Attributo+" "+TipoAttributo;
				}
			}
			catch (Exception e) {}
			
			testoOut+=attrL;
			return testoOut;
		}
	}
	/**
	 * Builds the tree node shown for this plan, either as a logical project/filter/relation chain
	 * or as one physical node.
	 */
	public LTree toDisplay(){
		String  testoOut="";
		String  testoOutRelazione="";
		String testoOutFiltro="";
		String testoOutProject="";
		LTree nodo=null;
		LTree nodoRelazione=null;
		LTree nodoFiltro=null;
		LTree nodoProject=null;
					
		testoOut+="\nTable       : "+theRelation;
		testoOutRelazione+="\nTable       : "+theRelation;
		
		String Attributo="";
		String AttributoVar="";
		String TipoAttributo="";
		LTree figlio=null;
		String testoOutTest="";
		String ChiaveRel="";
		
		Vector<String> attrRelazione=new Vector<String>(0,1);
		Vector<String> tipoAtrRelazione=new Vector<String>(0,1);
		String relationName=theRelation.first();

		String tipoRelazione="";
			
		// If the catalog lookup fails, the vectors stay empty and the relation's type list comes
		// out empty.
		try {
			attrRelazione=GC_SYSCOLS.getAttrRel(relationName);
			tipoAtrRelazione=GC_SYSCOLS.getTypeRel(relationName);
		}
		catch (Exception e){}

		for (int i=0;i<attrRelazione.size();i++){
				
			Attributo=(String)attrRelazione.elementAt(i);
			
			try{
				TipoAttributo=GC_SYSCOLS.getType(Attributo,relationName).toString();
			}
			catch (Exception e){System.out.println("\n+++++++++IndexOnlyFilter ResultType() exception : "+e);}
			if (theRelation.second()!=null) {
				AttributoVar=theRelation.second()+"."+Attributo;
			}
			else {AttributoVar=Attributo;}
			
			if (i==0){testoOutTest+=AttributoVar+" "+TipoAttributo;}
			else {testoOutTest+=", "+AttributoVar+" "+TipoAttributo;}			
		}

		// An empty key definition means no primary key, shown below with double braces; a key
		// gives single braces.
		try {
  			ChiaveRel=GC_SYSKEYS.getPkDef(relationName);
		}
		catch(Exception e1) {}
  	 	
		tipoRelazione=testoOutTest;
			
		// condition must be non-null here, because it is rendered before either display branch is
		// chosen.
		String cd=condition.toWindow(14);
			
		if (BDConnect.mostraAlberoLogico()){
			testoOutProject="Operator    : Project";
				testoOutProject+="\nResult Type : {{("+ResultType()+")}}";
										
				
			nodoProject=new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03c0</font></font><font size=-1><sup>b </sup></font><sub>",testoOutProject);
			
			
			// A condition equal to "true", or one ending with the literal suffix checked here,
			// shows no filter node, so the relation hangs directly under the project node.
			if ((condition.toString().equals("true"))||(condition.toString().endsWith("=  'c'"))){
				
					if (ChiaveRel.equals("")) testoOutRelazione+="\nResult Type : {{("+tipoRelazione+")}}";
					else testoOutRelazione+="\nResult Type : {("+tipoRelazione+")}";

				nodoRelazione=new LTree(theRelation.toString(),testoOutRelazione);
				nodoRelazione.makeChildOf(nodoProject);
			}
			else {
				// Otherwise the chain is project, then filter carrying the condition, then
				// relation.
				testoOutFiltro+="Operator    : Filter";
										
				if (ChiaveRel.equals(""))testoOutRelazione+="\nResult Type : {{("+tipoRelazione+")}}";
				else testoOutRelazione+="\nResult Type : {("+tipoRelazione+")}";
					
				if (ChiaveRel.equals(""))testoOutFiltro+="\nResult Type : {{("+tipoRelazione+")}}";
				else testoOutFiltro+="\nResult Type : {("+tipoRelazione+")}";
					
				testoOutFiltro+="\nCondition   : "+cd;	
				nodoFiltro=new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03c3 </font>",testoOutFiltro);
				nodoFiltro.makeChildOf(nodoProject);
							
				nodoRelazione=new LTree(theRelation.toString(),testoOutRelazione);
				nodoRelazione.makeChildOf(nodoFiltro);
							
				return nodoProject;
			}	
			return nodoProject;
		}
		else{ //visualizzazione fisica
		
				// The physical view shows the table, result type, index, condition, scan mode,
				// bound order, cardinality and cost in one node.
				testoOut="Operator    : IndexOnlyFilter";
										
				testoOut+="\nTable       : "+theRelation;
				testoOut+="\nResult Type : {{("+ResultType()+")}}";
			
				testoOut+="\nIndex       : "+index;
			
				if (condition instanceof BoolConst) {testoOut+="\nCondition   : none";
				}
				else {testoOut+="\nCondition   : "+cd;
				}
				if (mod!="f") 	testoOut+="\nScan mode   : backwards";		 
				testoOut+="\nOrder       : ";
			
				// Each order entry prints as column and direction separated by commas, or "none"
				// when the bound order is empty.
				if (phyProps().order.size()!=0) {
					for (int i=0; i<phyProps().order.size(); i++) {
						testoOut+=(i==0) ? ((StringTris)phyProps().order.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second():", "+((StringTris)phyProps().order.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second();
					}
				}
				else testoOut+="none";
										
				// Cardinality and cost are cut to whole numbers for display.
				testoOut+="\nCardinality : "+(int)cardinality+" Records";
				testoOut+="\nCost        : "+(int)phyProps().costo+" Logical Reads";

				nodo=new LTree("IndexOnlyFilter",testoOut);
				return nodo;
			}
		}
	/**
	 * Tells the optimizer whether this candidate was built to enforce a required property.
	 */
	public boolean isEnforcer(){
		return isEnforcer;
	}

}
