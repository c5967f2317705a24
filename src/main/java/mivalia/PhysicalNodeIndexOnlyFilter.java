/*
 * A plan-tree node that filters a table through one of its indexes alone. The node builds its HTML
 * label and tooltip from the chosen projection attributes and the condition. It fills a "Project"
 * submenu with the index's columns, read from the catalog. createPhysicalOp parses the condition
 * text and builds an operator, choosing the nested-loop variant when the node sits under an index
 * nested loop. The cost estimates parse the condition again, map each attribute to its table, and
 * scale catalog statistics by the expression's selectivity.
 */
package mivalia;

import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.BoolConst;
import phrase.IdeExp;

import meldaLio.Misc;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_IndexOnlyFilter;
import value.physicalOperators.PhyOp_IndexOnlyFilterNL;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nodo fisico IndexOnlyFilter.
 * 
 * Filtra usando solo l'indice e permette di generare
 * dinamicamente il menu degli attributi (prendendoli 
 * dall'indice). 
 *
 */
 
public class PhysicalNodeIndexOnlyFilter extends PhysicalNodeIndexFilter{
	private static final long serialVersionUID = 1534498041387861822L;
	/**
	 * Plain operator. createPhysicalOp builds it only when physopNL stays null, so at most one of
	 * the two is set after a call.
	 */
	transient private PhyOp_IndexOnlyFilter physop;
	
	private transient PhyOp_IndexOnlyFilter physopNL;
	
	/**
	 * Created by updateMenu and filled when an _IDX item is selected, so updateMenu must have run
	 * with a non-null child before that event.
	 */
	JMenu proj;
	
	public PhysicalNodeIndexOnlyFilter(Font treeFont, PhysicalTreeEditor _dialog) {
		super(treeFont,_dialog);

	}
	
	/**
	 * The parenthesis opened here is not closed; generateTexts appends the projection, the
	 * condition and the closing ")". For table ("Emp","e") and index "IdxA" the result ends with
	 * "(Emp e, IdxA".
	 */
	public String typeToString(){
		String type="<html><b><center>IndexOnlyFilter</b>";
		if(tablename==null) return type;
		type+="(";
		if(tablename.second()==null) type+=tablename.first();
		else type+=tablename.first()+" "+tablename.second();
		if(!index.equals("")) type+=", "+index;
		return type;
	}
	
	/**
	 * Always returns a fresh list, so callers may change it without touching the attributes field.
	 * The index columns are used only when none have been picked.
	 */
	public LinkedList<String> getAttributes() {
		//se non sono stati scelti attributi si usano quelli dell'indice, prefissati con il nome della tabella
		if (!indexAttributes.isEmpty() && attributes.isEmpty())  {
			return new LinkedList<String>(Misc.prefissa(new Vector<String>(indexAttributes),getTableName()));
		}
		return new LinkedList<String>(attributes);
	}
	
	
		/**
		 * Plain-text twin of typeToString, with a line break after the operator name and no HTML
		 * markup.
		 */
		public String typeToStringSimple(){
			String type="IndexOnlyFilter \n";
			if(tablename==null) return type;
			type+="(";
			if(tablename.second()==null) type+=tablename.first();
			else type+=tablename.first()+" "+tablename.second();
			if(!index.equals("")) type+=", "+index;
			return type;
		}
	
	
	/**
     * Genera l'operatore fisico corrispondente 
     * all'operatore logico 
     */
	public void createPhysicalOp() throws Exception{
	 		
	 		// For a join parameter list the text is not parseable as is, so a literal 'c' is set
	 		// as the right operand. For example, parameters "R.a" and "=" give "R.a = 'c'", and
	 		// the condition is restored at the end of the method.
	 		if (joinUpdated) {
	 			condition = ((String)parameters.get(0)) + " " + parameters.get(1) + " " + "'c'";
			}
	 
			refactorCond();
			InputStream in=new ByteArrayInputStream(condition.getBytes());
			Tokenizer t=new Tokenizer(in);
			MyPrintWriter output=new MyPrintWriter();
			
			// A condition that fails to parse falls back to the constant true, so the operator is
			// built without filtering instead of throwing.
			try {
				cond=ParseExpression.parse(t,false,false,output);
			} catch(Exception e) {
				cond=new BoolConst(true);
			}
			
			// A bare identifier is not a predicate, so it is also replaced by true.
			if( cond instanceof IdeExp )
				cond=new BoolConst(true);
			
			// Only the part after the dot is kept. An empty list selects the operator constructor
			// that has no projection list.
			Vector attributi=new Vector();
			for( int i=0; i<attributes.size(); i++ ){
						String thisAttribute=(String)attributes.get(i);
						attributi.add(new IdeExp(Utility_2.suffix(thisAttribute)));
			}
			
			BoolConst fermo=new BoolConst(false);
			// Both are cleared so that an operator from an earlier call cannot survive a change of
			// parent.
			physopNL=null;
			physop=null;
			
			if( parent!=null ) {
				
				
				System.out.println("\n********************\nPhysicalNodeIndexOnlyFilter TEST PER EVITARE PhyOp_IndexOnlyFilterNL \n parent.left= "+parent.left.getClass().getName());
				if(parent instanceof PhysicalNodeIndexNestedLoop) {
					if(attributi.size()>0)  {
						System.out.println("\n********************\nPhysicalNodeIndexOnlyFilter TEST TEST PER EVITARE PhyOp_IndexOnlyFilterNL \n parent.left= "+parent.left.getClass().getName());
						physopNL = new PhyOp_IndexOnlyFilterNL(attributi,tablename, index, mod, cond, output);
					}	
					else {
						System.out.println("\n********************\nPhysicalNodeIndexOnlyFilter TEST TEST TEST PER EVITARE PhyOp_IndexOnlyFilterNL \n parent.left= "+parent.left.getClass().getName());
						physopNL = new PhyOp_IndexOnlyFilterNL(tablename, index, mod, cond, output);
					}
				}
			
				else if(parent.getTreeParent()!= null && parent instanceof PhysicalNodeFilter && parent.getTreeParent() instanceof PhysicalNodeIndexNestedLoop) {
				if(attributi.size()>0)  {
					physopNL = new PhyOp_IndexOnlyFilterNL(attributi,tablename, index, mod, cond, output);
					}
					
					else physopNL = new PhyOp_IndexOnlyFilterNL(tablename, index, mod, cond, output);
				}
				
				
				
			}
			
			// Any other position, including a node with no parent, gets the plain operator.
			if(physopNL==null)	{
				
				if(attributi.size()>0) {  
					physop = new PhyOp_IndexOnlyFilter(attributi,tablename, index, mod, cond, output);
					
				
				}
				
				else
					physop = new PhyOp_IndexOnlyFilter(tablename, index, mod, cond, output);
			}
			
	      // Puts back the displayable join form, parameter 0 "=" parameter 4, in place of the
	      // temporary 'c' text.
	      if( joinUpdated )
    		condition=(String)parameters.get(0)+" = "+(String)parameters.get(4);

		}
		
		
	
    /**
     * Method called when needing to access the physical operator. 
     * Restituisce physop se presente, altrimenti physopNL.
     */
	public PhysicalOperator getPhysicalOp(){
	   // Returns null before createPhysicalOp has run.
	   if( physop!=null ){
		   
		   return physop;
		}
		
	    return physopNL;
	}
	 
 	public void generateTexts(){

 		System.out.println("\nIndexonly generateTexts");
 		String buttonText=", ";
 		String toolTipText=", ";
 		String condText="";
 		String condPrefText="";
 		String p1="";
 		boolean condTrue=true;
 		// When every parameter is the empty string, the condition becomes "true". parameters must
 		// therefore hold at least one entry for the set(0) call.
 		for(int j=0;j<parameters.size();j++) {
 			if(!parameters.get(j).equals(""))
 				condTrue=false;
 		}
 		if(condTrue){
 			condition="true";
 			parameters.set(0,"true");
 		}
 		// ordered is filled only when the chosen attribute names are a prefix of the index key.
 		// For key (a,b,c), picking a,b keeps an order and picking b,c gives an empty list.
 		if (Utility_2.isPrefixOf(Utility_2.mapSuffix(getAttributes()),indexAttributes))
 			ordered = intersect(indexAttributes, Utility_2.mapSuffix(getAttributes()));
 		else ordered=new LinkedList<String>();
 		if (joinCondition) {
 			if (joinUpdated) {
 				
 			// If both sides name the same column, the full left side is shown with parameter 4
 			// underlined. Otherwise the left side loses its table prefix and parameter 2 is
 			// underlined.
 			if (Utility_2.suffix((String)parameters.get(0)).equals(Utility_2.suffix((String)parameters.get(2)))) 
		 			condText+=parameters.get(0) + " = " + "<u>" + parameters.get(4) + "</u>";
	 			else {
	 				if(parameters.get(0).indexOf('.')!=-1){
	 					condText+=parameters.get(0).substring(parameters.get(0).indexOf('.')+1);
	 				}
	 				else 
	 					condText+=parameters.get(0);
	 				
	 				
	 				condText+=" = <u>" + parameters.get(2) + "</u>";
	 			}
 				condPrefText += parameters.get(0) + " = " + parameters.get(4);
 				
 			}
 			else {
 				// A join with no bound value yet shows the placeholder ψ, which also becomes the
 				// stored condition.
 				condText += "<u>\u03C8</u>";
 				condPrefText += " \u03C8";
 				
 				condition = "\u03C8";
 			}
 		}
 		
 		// Attributes [Emp.a, Emp.b] produce the button text ", {a, b}, " and the tooltip ",
 		// {Emp.a, Emp.b}, ". With no chosen attributes, the index columns are listed instead.
 		Iterator<String> i=attributes.iterator();
 		if(attributes.isEmpty())
 			i = indexAttributes.iterator();
 		if(i.hasNext()){
 			buttonText+="{";
 			toolTipText+="{";
 		}
 		while(i.hasNext()){
 			String ta=i.next();
 			buttonText+=ta.substring(ta.indexOf('.')+1)+", ";  
 			toolTipText+=ta+", ";
 		}
 		// The trailing ", " is trimmed only when a brace was opened. Otherwise both texts stay ",
 		// ".
 		if(buttonText.indexOf('{')!=-1) {
 			buttonText=buttonText.substring(0,buttonText.length()-2)+"}, ";
 			toolTipText=toolTipText.substring(0,toolTipText.length()-2)+"}, ";
 		}

 		
 		if(joinCondition) {
 			setText((String)typeToString()+" "+buttonText+condText+" )");
 			setToolTipText((String)typeToString()+" "+toolTipText+condPrefText+" )");
 			// In join mode the stored condition is the prefixed text, not the underlined display
 			// text.
 			condition = condPrefText;
 		}
 		else{
 				//escape di < e > per il testo HTML
 				if (!parameters.get(3).equals("")) {
	 				// Parameter 3 holds a free-text condition. Only the button text is escaped for
	 				// HTML, while the tooltip and the stored condition keep it raw.
	 				String condForHTML = Utility_2.myReplaceAll("<","&lt;",(String) parameters.get(3));
	 				condForHTML = Utility_2.myReplaceAll(">","&gt;", condForHTML);
	 				
 					setText((String)typeToString()+buttonText+condForHTML+")");
 					setToolTipText((String)typeToString()+buttonText+(String)parameters.get(3)+")");
 					condition = (String) parameters.get(3);
 				}
 				else{
 		
	 				// Dotted tokens go fully qualified into condPrefText. The display shows only
	 				// the part after the first dot, unless the token is listed in needsPrefix. The
	 				// tokens "Emp.sal", "<", "100" give "sal &lt; 100 " and "Emp.sal < 100 ".
	 				i=parameters.iterator();
	 				while(i.hasNext()){
	 					p1=i.next();
	 					if (p1.contains(".")) {
	 						StringTokenizer st2;
	 						st2=new StringTokenizer(p1,".");
	 							condPrefText += p1+" ";
	 							st2.nextToken();
	 							if(needsPrefix.contains(p1)) condText+=p1+" ";
	 								else {
	 									 condText+=st2.nextToken()+" ";
	 							}
	 							
	 					}
	 					else {
	 						if(p1.equals("<"))
	 							condText+="&lt; ";
	 						else
	 						 	condText+= p1+" ";

	 							 condPrefText+=p1+" ";

	 					}	
					}

	 			// A condition that is just one result attribute counts as true. For example, "flag
	 			// " with correlation e becomes "e.flag", and if getResultAttributes holds it the
	 			// condition is set to "true".
	 			String conditionSenzaSpazi=condPrefText.replaceAll(" ", "");
	 			String TupleVariable=getCorrelation();
	 			if(TupleVariable!=null)
	 				conditionSenzaSpazi=TupleVariable+"."+conditionSenzaSpazi;
	 			//se la condizione e' solo un attributo del risultato vale true
	 			if (getResultAttributes().contains(conditionSenzaSpazi)) {
	 					condition = "true";
	 			}
	 			else {
	 					condition = condPrefText;
	 			}
	 				
	 			setText((String)typeToString()+" "+buttonText+condition+")");
	 			setToolTipText((String)typeToString()+" "+toolTipText+condition+")");
	
 				}

 		}
 		
 	}
 	
 	/**
 	 * Action commands have the form KIND:rest, where KIND is PROJ or _IDX.
 	 */
 	public void itemStateChanged(ItemEvent e){
 		super.itemStateChanged(e);

 		JMenuItem radioButton=(JMenuItem)e.getItem();
 		String upCmd=radioButton.getActionCommand();
 		StringTokenizer st=new StringTokenizer(upCmd,":");
 		String p1=st.nextToken();
 		// A deselection only drops a PROJ attribute and refreshes, then returns early, so the code
 		// below handles selections.
 		if( e.getStateChange()!=ItemEvent.SELECTED ){
 			if(  p1.equals("PROJ") ){
 				String thisAttribute=st.nextToken();
 				attributes.remove(thisAttribute);
 			}

 			generateTexts();
 			popupMenu_1.setVisible(true);
 			return;
 		}
 		// Selecting the index rebuilds the Project submenu from the catalog's column list and
 		// clears the chosen attributes.
 		if( p1.equals("_IDX") ){
 			//Recupero tutti gli attributi dell'indice 
 			Vector<StringTris> v = null;
 			try {
 			 v=GC_SYSKEYS.getColNameOrder(index,tablename.first());
 			}
 			catch (Exception ex) {
 		
 				Frame f=new Frame();
 				f.setSize(200,200);
 				StringWriter sw = new StringWriter();
 		    	PrintWriter pw = new PrintWriter(sw);
 		    	ex.printStackTrace(pw);
 		    	ex.printStackTrace();
 		    	new ExceptionMessageBox(f,sw.toString());
 			}
 			
 			Iterator<StringTris> i=v.iterator();
 			attributes = new LinkedList();

 			proj.removeAll(); // svuota il menu Project
 			while(i.hasNext()){
 				JCheckBoxMenuItem jr;
 				StringTris tris=i.next();
 				String thisAttribute=tris.first();
 				jr=new JCheckBoxMenuItem();  
 				jr.setText(thisAttribute);
 				// The command carries the third field of the catalog entry as the prefix. When the
 				// node has a non-empty correlation variable, that variable is used instead.
 				jr.setActionCommand("PROJ:"+tris.third()+"."+thisAttribute);


 				if(getCorrelation()!=null && !getCorrelation().equals(""))
 					jr.setActionCommand("PROJ:"+getCorrelation()+"."+thisAttribute);
 				// Each checkbox reports back to this method, which then takes the PROJ branch.
 				jr.addItemListener(this);
 				proj.add(jr);
 		
 			}
 		}
 		else if( p1.equals("PROJ") ){
 			String thisAttribute=st.nextToken();
 			if( e.getStateChange()==ItemEvent.SELECTED ){
 				// A duplicate selection is ignored, so an attribute is stored only once.
 				if( !attributes.contains(thisAttribute) )
 					attributes.add(thisAttribute);
 			}
 			else
 				attributes.remove(thisAttribute);

 			// The parent is told so that it can rebuild its own menu from this node's new
 			// projection.
 			if( parent!=null)
 				parent.updateMenu(this);
 			popupMenu_1.setVisible(true);   // solo qui se seleziono un'attributo del menu
 		}
 		generateTexts();
 	}
 	
 	
 	/**
 	 * With a non-null child, each call inserts a fresh Project submenu at position 5 and a
 	 * separator at 6, and clears the chosen attributes.
 	 */
 	public void updateMenu(PhysicalTreeNode child){
 		super.updateMenu(child);
 		
 		if(child==null)
 			return;

 		proj=new JMenu();
 		attributes = new LinkedList();  //Reinizializzo gli attributi

 		proj.setText("Project");
 		popupMenu_1.add(proj,5);
 		popupMenu_1.add(new JSeparator(),6);

 	}

 	/**
 	 * Estimate is ceil(Nleaf(index) × selectivity). For example, 40 leaves at selectivity 0.25
 	 * give 10. If parsing or a lookup throws, the error is printed and 0 is returned unless CI was
 	 * already set.
 	 */
 	public double AccessCost(){
 		
 		String relationName = getTableName();
		 double Nreg=0;
		 double CD=0;
		 int nKey=0;
		 double CI =0;
		 int Npag=0;
		 
		 System.out.println("IndexFilter AccessCost relationName: "+relationName);
		
		 double selFactor=0;
		 //vector con tutti gli attributi che contiene anche dot 
		 
		 Vector<String> attrsVector = new Vector<String>(0,1); 
		 LinkedList<String> attrs = getAttributes();
		 LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);
		 System.out.println("\nphyNodeIndexOnlyFilter Erec() CorrelationVars : "+CorrelationVars);
		 attrsVector = Utility_2.vectorFromLinkedList(attrs);
		 //attributo -> tabella
		 Hashtable <String, String> MyTable = new Hashtable<String,String>();
		 String LeftDot="",Attributo="", AttributoDot="",NOMETABLE="";
		 //PER OGNI ELEMENTO DEL VECTOR di ATTRIBUTI
		 for(int i = 0; i < attrsVector.size(); i++){
		 	 //SALVO L'ELEMENT
			 AttributoDot = attrsVector.elementAt(i);
			 //TOLGO L'ATTR SENZA DOT
			 Attributo = Utility_2.suffix(AttributoDot);
			 //PRENDO IL PRIMO TERMINE PRIMA DEL DOT
			 LeftDot = Utility_2.prefix(AttributoDot);
			 // Both the qualified and the bare name are mapped to a table. A correlation variable
			 // is resolved to its table, so "e.sal" gives e.sal→Emp and sal→Emp, and a later
			 // attribute with the same bare name overwrites the earlier entry.
			 if(CorrelationVars.contains(LeftDot)){
				 NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot,this);
				 MyTable.put(AttributoDot, NOMETABLE);
				 MyTable.put(Attributo, NOMETABLE);
				 
			 }
			 else{
				 MyTable.put(Attributo, LeftDot);
				 MyTable.put(AttributoDot, LeftDot);
			 }
		 }
			 
			 InputStream COND=new ByteArrayInputStream(condition.getBytes());
			 Tokenizer tCOND=new Tokenizer(COND);
			 MyPrintWriter output11=new MyPrintWriter();
			 try{			 
				 MyCONDExp=ParseExpression.parse(tCOND,false,false,output11);

					selFactor = MyCONDExp.selectivity(MyTable);
					CI = Math.ceil(GC_SYSINDEXS.getNLeaf(this.index)*selFactor);
				}
				catch(Exception ex)
				{
					System.out.println(ex);
				}
 
 		return CI;
 		
 	}
 	
	 /**
	  * Estimate is ceil(Ereg(table) × selectivity). For example, 1000 records at selectivity 0.1
	  * give 100. If an exception occurs before selFactor is set, the product is 0.
	  */
	 public double Erec(){
		 double Nreg=0;
		 double selFactor=0;
		 //vector con tutti gli attributi che contiene anche dot 
		 
		 Vector<String> attrsVector = new Vector<String>(0,1); 
		 LinkedList<String> attrs = getAttributes();
		 LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);
		 System.out.println("\nphyNodeIndexOnlyFilter Erec() CorrelationVars : "+CorrelationVars);
		 attrsVector = Utility_2.vectorFromLinkedList(attrs);
		 //attributo -> tabella
		 Hashtable <String, String> MyTable = new Hashtable<String,String>();
		 String LeftDot="",Attributo="", AttributoDot="",NOMETABLE="";
		 //PER OGNI ELEMENTO DEL VECTOR di ATTRIBUTI
		 for(int i = 0; i < attrsVector.size(); i++){
		 	 //SALVO L'ELEMENT
			 AttributoDot = attrsVector.elementAt(i);
			 //TOLGO L'ATTR SENZA DOT
			 Attributo = Utility_2.suffix(AttributoDot);
			 //PRENDO IL PRIMO TERMINE PRIMA DEL DOT
			 LeftDot = Utility_2.prefix(AttributoDot);
			 if(CorrelationVars.contains(LeftDot)){
				 NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot,this);
				 MyTable.put(AttributoDot, NOMETABLE);
				 MyTable.put(Attributo, NOMETABLE);
				 
			 }
			 else{
				 MyTable.put(Attributo, LeftDot);
				 MyTable.put(AttributoDot, LeftDot);
			 }
		 }
			 
			 InputStream COND=new ByteArrayInputStream(condition.getBytes());
			 Tokenizer tCOND=new Tokenizer(COND);
			 MyPrintWriter output11=new MyPrintWriter();
				
			 String relationName = getTableName();
			 System.out.println("PhyOpIndexOnlyFilter Erec relationName: "+relationName);


				try{			 
					 MyCONDExp=ParseExpression.parse(tCOND,false,false,output11);
					 // The record count is read only after the parse succeeds. A parse failure
					 // therefore leaves Nreg at 0.
					 Nreg = GC_SYSTABLE.getEreg(relationName);
					 
					selFactor = MyCONDExp.selectivity(MyTable);

					
				}
				catch(Exception ex)
				{
					System.out.println(ex);
				}
			System.out.println("PhyOpIndexOnlyFilter Erec() Erec : "+(Nreg*selFactor)+" selFactor "+selFactor+" Cond "+MyCONDExp+"\nHashtable "+MyTable+"\ngetAttributes "+getAttributes());
			return Math.ceil(Nreg*selFactor);	
		 
	 }
	 
		public String ErecEstimateFormula(){
		      String s=new String("fs(Cond) * Nrec("+getTableName()+") = ");
		      return s;
			}
		
		public String AccessCostEstimateFormula(){
		    return "fs(Cond) * Nleaf(Idx) = ";
			}
		
		 /**
		  * The result record size times the estimated records is divided by 486 and rounded up.
		  * For example, 100 × 10 / 486 ≈ 2.06 gives 3 pages.
		  */
		 public int NPag(){
				
				String relationName = getTableName();
				int Nreg=0;
				int nPag=0;
				int SizeResultRecord = SizeOfResultType(ResultAttributesType);
				nPag=(int) Math.ceil((SizeResultRecord*Erec())/486);
				
				return nPag;	
				
			 
		 }
	 
			public LinkedList<String> getResultAttributes(){
				LinkedList<String> attr = getAttributes();
				System.out.println("\n PhysicalNodeIndexOnlyFilter  getAttributes(): "+attr+"\n index "+(index == "")+" tabella "+ getTableName()+" getIndexAttributes "+getIndexAttributes());
				String tableName = getTableName();
				String correlation = getCorrelation();
				LinkedList<String> attributesResult = new LinkedList<String>();
				// With no index chosen, the result is empty.
				if (index.equals("")) 
					return attributesResult;
				// With a correlation variable, attributes whose prefix is this table are renamed
				// to it. For table Emp and variable e, [Emp.a, Dept.b] becomes [e.a, Dept.b].
				// Without one, the list is reduced through Utility_2.mapSuffix.
				if(correlation!=null){
					Iterator<String> i=attr.iterator();
					while(i.hasNext()){
						String Attributo=i.next();
						
						if(Utility_2.prefix(Attributo).equals(tableName)){
							attributesResult.add(correlation+"."+Utility_2.suffix(Attributo));
						}	
						else
							attributesResult.add(Attributo);
					}
					
				}
				else 
					attributesResult = Utility_2.mapSuffix(attr);

				System.out.println("IndexOnlyFilter getResultAttributes, attributesResult= "+attributesResult);
				return attributesResult;
			}
		 
}
