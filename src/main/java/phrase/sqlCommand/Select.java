package phrase.sqlCommand;

import algoritmi.Algorithm;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import opt.Greedy;
import opt.IDP;
import opt.OptimizerOptions;
import opt.QueryInfo;
import opt.SearchStrategy;
import opt.UniformCost;

import phrase.AggregFunction;
import phrase.AndExp;
import phrase.AsIdeExp;
import phrase.EqExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;

import meldaLio.Misc;
import meldaLio.PrintUtility;
import meldaLio.StringPair;

import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Classe astratta per i comandi SELECT.
 * Contiene la proiezione.
 */

abstract public class Select extends SQLCommand {

    /** tabella dei riferimenti passata alla query come rifTable */
    Hashtable table = new Hashtable();
    
    MyPrintWriter output;

    /**
     * Set by subclasses when the WHERE condition is known to be false; this class only declares
     * it.
     */
    public boolean whereFalse = false;

    /** gli attributi presenti tra SELECT e FROM */
    public Vector prjAttrs = new Vector();
    
    /** in ordine di raggruppamento gli attributi presenti dopo un GROUP-BY */
    public Vector attrGroup = new Vector();

    /** in ordine di ordinamento del fascio gli attributi presenti dopo un ORDER-BY e il criterio di ordinamento 
	in forma di stringpair (attributo,criterio)*/
    public Vector attrOrderBy = new Vector();
    
	/** espressione che rappresenta la condizione HAVING */
    public Expression havingCond = new NullConst(); // by default
    
    public boolean isSubSelect = false;
    
    public boolean isWithHaving = false;    
    
    /** la condizione della SELECT */
    abstract public Expression giveConditionSelect();
    
	/** la condizione della clausola HAVING */
	abstract public Expression giveConditionHaving();
        
	abstract public void normalizeCondition() throws Exception;


/** controlla se nella lista L costruita su una tabella vi è una chiave della tabella stessa */
	public boolean controllaKeyInL(Vector<IdeExp> L,Vector<String> Key) throws Exception {
		
		boolean esiste = true;
		
		Vector<String> attrL = new Vector<String>(0,1);

		for(int i=0;i< L.size();i++){
                    if(  L.elementAt(i) instanceof AsIdeExp ){
                        attrL.addElement( Misc.quotedString( ( (AsIdeExp) L.elementAt(i) ).corpo.toString() ) );
                    }else{
                        attrL.addElement(Misc.quotedString(L.elementAt(i).toString()));
                    }
		}
		
		for(int i = 0;i< Key.size();i++){
			if (!Misc.contains(attrL,Key.elementAt(i))){
				esiste = false;
				break;
			}
		}
		return esiste;
	} // fine metodo controllaKeyInL
        
/** numero di tabelle la cui chiave è presente in L, serve per rimuovere il distinct in testa alla select distinct */   
	public int chiaveRelInL = 0;
 

/** calcola L: gli attributi della proiezione estesi con quelli ricavati
 * dai legami della condizione e dalle chiavi delle tabelle della FROM
 */ 
public Vector<IdeExp> computeL(QueryInfo query, Vector prjAttrs){

	boolean distinctInutile = false;
	boolean LIsChanged = true;
        Vector<IdeExp> L = new Vector<IdeExp>(0,1);
        Expression cond = query.condition;
        Vector<StringPair> seqTable  = query.seqTab;
	
	// seqTable: sequenza di tabelle della FROM; ogni tabella è data da uno StringPair (nome,rinomina)
	
	Vector attributiChiavePkEUnique = new Vector(0,1);
 
        Vector <StringPair> tabellaLegami = new Vector <StringPair>(0,1);
	Vector <StringPair> tabellaLegamiNew = new Vector <StringPair>(0,1);	
	Vector <StringPair> TogliereDaTabellaLegami = new Vector <StringPair>(0,1);
	Vector <String> attrRelazione =new Vector <String>(0,1);
	StringPair elemento = null;

	Vector<String> nomeTabelleConKeyInL = new Vector<String>(0,1);
	Vector<StringPair> seqTableOld = new Vector<StringPair>(0,1);

	int numeroTabelle = seqTable.size();
	boolean controllataUnaChiaveRelazione = false;
	String nomeRelazioneControllata = null;

	// Reset on every call, because translateToQuery in SelectDistinct compares this counter with
	// the number of FROM tables and a value left over from an earlier call would wrongly drop the
	// DISTINCT.
	chiaveRelInL = 0;

	// Projected attributes seed L; aliased expressions contribute their body, not the alias, and
	// aggregates are skipped since they cannot be part of a key.
	for(int k=0;k<prjAttrs.size();k++){
	  if(prjAttrs.elementAt(k) instanceof AsIdeExp){
	    Expression corpoAS = ( (AsIdeExp)(prjAttrs.elementAt(k)) ).corpo;
	    if (! (corpoAS instanceof AggregFunction) ) {
	       IdeExp attributo = new IdeExp(corpoAS.toString());
               L.addElement(attributo);
	    }
          }
	  else {
	     if (! (prjAttrs.elementAt(k) instanceof AggregFunction) ) {
	          IdeExp attributo = (IdeExp) prjAttrs.elementAt(k);
                  L.addElement(attributo);
	      }
	  }
        }  
      
// Only a single equality or a conjunction yields join links; for any other condition tabellaLegami
// stays empty and L grows only through table keys.
if (cond instanceof EqExp || cond instanceof AndExp) { 
	        tabellaLegami = cond.getTabellaLegami();
		if (tabellaLegami == null) 
			return L;
		
		for(int i=0; i< tabellaLegami.size(); i++){
			elemento = tabellaLegami.elementAt(i);
			// An empty second member marks a link to a constant (e.B = a): the attribute is fixed
			// to one value, so it behaves as if it were projected. The test is by reference, so it
			// relies on the empty string being the shared literal.
			if (elemento.second() == "") // e.B = a
				L.addElement(new IdeExp(elemento.first()));  
			
		}
	}  // fine if sulla tabella con informazioni sui join
	  
	// Fixed point: each pass adds attributes reached through join links and through keys found in
	// L, and stops when a pass adds nothing. It terminates because used links are removed and a
	// table whose key is in L is never examined again.
	do {
	     LIsChanged = false;

	     IdeExp newElementsForL = null;
	     
	     // If several elements of L match the same link only the last match is kept; the link is
	     // then dropped, so each link adds at most one attribute.
	     for(int i=0; i<tabellaLegami.size(); i++){
	        elemento =  tabellaLegami.elementAt(i);
	        for(int j = 0; j<L.size(); j++){				   	      	  
		           if (L.elementAt(j).toString().equals(elemento.first())) 	 
		       	       newElementsForL = new IdeExp(elemento.second());
		           else if (L.elementAt(j).toString().equals(elemento.second())) 	 
		       	       newElementsForL = new IdeExp(elemento.first());
		       
       	}
       	if (newElementsForL != null ){ 	
			L.addElement(newElementsForL);
			TogliereDaTabellaLegami.addElement(elemento);	   
			LIsChanged = true;
			newElementsForL = null;
		}				       	      
	}  // fine prima for piu interna sulla tabellaLegami
      
// Catalog lookup errors are swallowed: the pass simply ends with the tables examined so far, so a
// failure can only leave L smaller and keep the DISTINCT.
try {
		seqTableOld = (Vector)  seqTable.clone();
		
		// le tabelle di cui è già stata trovata una chiave in L non vengono riesaminate
		if (nomeTabelleConKeyInL.size() > 0 ) {
			seqTable = new Vector(0,1);
						
			for(int tt = 0; tt < seqTableOld.size(); tt++) {
				if (!Misc.contains(nomeTabelleConKeyInL,seqTableOld.elementAt(tt).first()))
					seqTable.addElement(seqTableOld.elementAt(tt));
			}
		}
		seqTableOld = new Vector<StringPair>(0,1);
		
		 // For each table the first unique index whose columns are all in L is enough; once found,
		 // every column of that table is added to L, as the key determines them all.
		 controllataUnaChiaveRelazione = false;

		for(int t=0;t< seqTable.size();t++){
                  String nomeTabella = ((StringPair) seqTable.elementAt(t)).first();
                  String nomeTabellaRename = ((StringPair) seqTable.elementAt(t)).second();
					

		  controllataUnaChiaveRelazione = false;	
		  Vector<String> ukNames = GC_SYSINDEXS.getUniqueIndexs(nomeTabella);
		  if (ukNames.size()  > 0) {
			  for(int idx = 0; idx < ukNames.size() && !controllataUnaChiaveRelazione; idx++) {
						attributiChiavePkEUnique = GC_SYSKEYS.getColName(ukNames.elementAt(idx));

                                                if (controllaKeyInL(L,attributiChiavePkEUnique)) {
                                                    attrRelazione = GC_SYSCOLS.getAttrRel(nomeTabella);
                                                    // Counts tables, not indexes: the flag stops the
                                                    // index loop after the first match and the table is
                                                    // then excluded from later passes, so each table
                                                    // counts at most once.
                                                    chiaveRelInL++;
                                                    controllataUnaChiaveRelazione = true;
                                                    nomeTabelleConKeyInL.addElement(nomeTabella);

                                                    nomeRelazioneControllata = nomeTabella;
                                                    for (int attrIdx = 0; attrIdx < attrRelazione.size(); attrIdx++)
					              	if (!Misc.Lcontains(L, attrRelazione.elementAt(attrIdx))) {
                                                            L.addElement(new IdeExp(attrRelazione.elementAt(attrIdx)));
                                                            LIsChanged=true;
                                                        }
                                                }                                                                        
					}// for sui tanti indici
			   } //if la tabella ha indici
		  }

	}
	catch (Exception e) { }
		
                // Links consumed in this pass are removed so they are not applied again and the
                // loop can reach its fixed point.
                tabellaLegamiNew = new Vector <StringPair>(0,1);
                for (int i=0; i<tabellaLegami.size();i++) {
                       elemento = (StringPair) tabellaLegami.elementAt(i);
                       if  (! Misc.containsStringPair(TogliereDaTabellaLegami,elemento)) // se la coppia non va tolta
                                 tabellaLegamiNew.addElement(elemento);
		}
		tabellaLegami = (Vector) tabellaLegamiNew.clone();
	} while (LIsChanged);
		
	return L;

} // fine metodo computeL

/**
 * Order matters: subselects in the WHERE condition are evaluated before normalization, so
 * normalizeCondition works on already computed values. "NULL" is the text of the default empty
 * condition.
 */
public Value eval(TyEnvVal venv) throws Exception {
		 Expression cond = giveConditionSelect();
		 
		// valuta le sottoselect presenti nella condizione e la normalizza
		if (!("NULL".equals(cond.toString())) ) {
			cond.evalSottoselect(venv);
			this.normalizeCondition();
		} 
                
                // valuta le sottoselect presenti nella condizione HAVING
                Expression condH = giveConditionHaving();
		if (!("NULL".equals(condH.toString())) ) {
			condH.evalSottoselect(venv);
		}
                
                // Exactly one search strategy is expected among the options; if none is set
                // optimizer stays null and the next statement fails.
                SearchStrategy optimizer = null;
		if (OptimizerOptions.UniformCostSearch)
			optimizer = new UniformCost("");
		else if (OptimizerOptions.GreedySearch)
			optimizer = new Greedy("");
                         else if (OptimizerOptions.IDPSearch)
			        optimizer = new IDP("");
		
		// traduzione della select in una query
		optimizer.query = this.translateToQuery();
		// passare la tabella dei tipi alla query
		optimizer.query.rifTable = table;
		// rifTable must be assigned before init, which runs on the translated query.
		optimizer.query.init(); 
		
		// inizio ottimizzazione
		Algorithm planeDescriptor = optimizer.optimize();
		
		if (BDConnect.mostraAlbero()) {
	            if (isSubSelect)      
	               PrintUtility.showPlan(optimizer, output, toWindow(0),"Subselect");
			else
	               PrintUtility.showPlan(optimizer, output, toWindow(0));
		}
	              
		if (OptimizerOptions.DEBUG)
			System.out.println("\nDEBUG Select.java eval PIANO \n"+planeDescriptor);
		   
		// The output writer is passed to the physical operators as their only parameter.
		Vector param = new Vector(0,1);
	    param.addElement(output);
		
		// generazione dell'albero degli iteratori
		PhysicalOperator alberoIteratori = planeDescriptor.generatePhysicalOperatorTree(param);
		
		return alberoIteratori;
		
	}

    public void toPrint(int dist, MyPrintWriter output) {
	}

    public void toPrintWithoutSelect(int dist, MyPrintWriter output){

    }

    public void changeAttrGroup(Vector attr){
        this.attrGroup = attr;
    }

    public void changeHavingCond(Expression cond){
        this.havingCond = cond;
    }

    public void setAttrOrderBy(Vector attrCriterio){
        this.attrOrderBy = attrCriterio;
    }

    //serve per trovare le tabelle in una sottoselect
    public Vector tablesInFrom(){ 
        return new Vector();
    }

    /**
     * Base version returns an empty query; subclasses override it with the real translation.
     */
    public QueryInfo translateToQuery(){

		QueryInfo query = new QueryInfo();
	
		if (OptimizerOptions.DEBUG) {
                    System.out.println("\n************ SELECT translateToQuery Inizio-FINE "+
				"\nhavingCond  = "+havingCond+
				"\nisWithHaving =  "+isWithHaving);
		}
		
		return query;
	}

	/** qui torna la stringa vuota */
	public String toWindowWithoutSelect(int dist) {
		return "";
	}

	/** qui torna la stringa vuota */
	public String toStringWithoutSelect() {
		return "";
	}
}   // fine classe Select
