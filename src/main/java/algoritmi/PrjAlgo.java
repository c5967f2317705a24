/*
 * PrjAlgo is the projection algorithm the search strategy uses for a projection node. applyAlg
 * returns one clone whose projectSuperfluo flag records whether the projection can be dropped:
 * either the query uses star, or the projected identifiers match the input attributes position by
 * position with no aliases. That flag then steers generatePhysicalOperatorTree, toWindow and the
 * display methods, which hand straight through to the input when it is set. ResultType reads the
 * global Main.TipoRisultato and Main.tipoParseTree. The static attributiPhyPropsOrder is shared by
 * every instance and is cleared by both applyAlg and toDisplayNUOVOPFPL.
 */
package algoritmi;

import GestConc.DeadlockException;

import InterpreteSQL.Main;

import catalog.BDConnect;

import java.util.Vector;

import operatori.Operator;
import operatori.ProjectionOp;

import opt.QueryInfo;
import opt.SearchStrategy;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import type.RelType;
import type.Type;

import value.physicalOperators.PhyOp_Project;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

// Algoritmo di Proiezione


public class PrjAlgo extends UnaryAlgorithm
{
/**
 * When true, the plan, text and tree outputs all skip this node and show or run only the input.
 */
public boolean projectSuperfluo=false;
/**
 * Static, so it is shared across all PrjAlgo instances. Only toDisplayNUOVOPFPL fills it, with the
 * output name and second component of each input ordering attribute that survives the projection.
 */
public static Vector<StringPair> attributiPhyPropsOrder= new Vector<StringPair>(0,1);  

	public PrjAlgo(SearchStrategy opt){
		this.opt = opt;
	}	


public PhysicProp makePhysicProp() throws Exception { return new PhysicProp(this); }
/**
 * Every path adds exactly one candidate. phy is the input algorithm, and its phyProps().attributi
 * are compared with the query's projected attributes.
 */
public Vector applyAlg(Operator log, Algorithm phy) throws Exception
{
	Vector algos = new Vector(0,1);				// Candidati per lo stesso tipo output
	// clone copies only opt and the flag, and every path below overwrites the flag.
	PrjAlgo newPrj = (PrjAlgo)this.clone();
	boolean inutile=true;
	Vector prjAttrs=opt.query.prjAttrs;
	Vector prjAttrs2 = new Vector(0,1);
	
attributiPhyPropsOrder= new Vector<StringPair>(0,1);  // resetto l'attributo col vettore inizializzato

// A star query keeps every input column, so the projection is marked superfluous.
if(opt.query.star)
{
	newPrj.projectSuperfluo=true;
	algos.addElement(newPrj);
	return algos;
}
// Any alias renames an output column, so the projection is kept even if the attributes otherwise
// match.
for(int i=0;i<prjAttrs.size();i++)
{
	if(prjAttrs.elementAt(i) instanceof AsIdeExp)
	{
		newPrj.projectSuperfluo=false;
		algos.addElement(newPrj);
		return algos;
	}
}
	
	// Redundant only with equal counts and a match at every position, in order. For example, input
	// (a,b) projected as (b,a) fails at position 0 and keeps the projection.
	if(prjAttrs.size()==phy.phyProps().attributi.size())
	{ 
		for(int i=0;i<prjAttrs.size();i++)
		{
			String attributo="";
			StringTris attrInput=(StringTris)phy.phyProps().attributi.elementAt(i);
			// Aliased entries already returned above. An element of any other class not assignable
			// to IdeExp would throw ClassCastException here.
			IdeExp attr=(IdeExp)prjAttrs.elementAt(i);

			// With GROUP BY, the full identifier text, qualifier included, must equal the input
			// triple's first component.
			if(opt.query.attrGroup.size()>0)
			{ attributo=attr.toString();

			  attrInput = (StringTris)phy.phyProps().attributi.elementAt(i);
			  if(!(attributo.equals(attrInput.first())))
				 {
					inutile=false;
					break;
				 }			
			}
			else
			{ attributo=attr.toString(); // considera l'attributo dell'IdeExp
			  // The qualifier is stripped: "T.a" gives theAttr "a" and varCorr "T". For "a",
			  // indexOf is -1, so substring(0) keeps "a" and varCorr stays null.
			  String theAttr=attributo.substring(attributo.indexOf(".")+1,attributo.length());
			  String varCorr=null;
			  if(attributo.indexOf(".")>0)
				 varCorr=attributo.substring(0,attributo.indexOf(".")); // considera il prefisso dell'IdeExp
			  attrInput=(StringTris)phy.phyProps().attributi.elementAt(i);
			  if(!(theAttr.equals(attrInput.first())))
				 { inutile=false;
				   break;
				 }		
			  // A qualifier must equal either the second or the third component of the input
			  // triple, otherwise the projection is kept.
			  if(varCorr!=null && (!varCorr.equals(attrInput.second()) && !varCorr.equals(attrInput.third())))
			   { inutile=false;
				 break;
			   }
			  }
		}
	}	
	else
	 inutile=false;
	newPrj.projectSuperfluo=inutile;
	algos.addElement(newPrj);
	return algos;	
	
}
/**
 * Only opt and projectSuperfluo are copied. Children and physical properties are not carried
 * over to the clone.
 */
public Object clone()
{
	PrjAlgo newPrj = new PrjAlgo(opt);
	newPrj.projectSuperfluo=projectSuperfluo;
	return newPrj;
}
public String toString()
{
// Before children and physical properties exist, prints a zero cost instead of dereferencing them.
if ( phyProps() != null && figli.length > 0 )
	return "PrjAlgo " + phyProps().costo + " {" + input() + "}";
else return "PrjAlgo 0";
}
public String sdeb0(){ return "PrjAlgo"; }
/**
 * param element 0 must be a MyPrintWriter. A superfluous projection returns the child's operator,
 * so no project node appears in the execution tree. Otherwise the attributes come from the logical
 * ProjectionOp, not from opt.query.
 */
public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException
{
	PhysicalOperator PhyOp;
	MyPrintWriter output = (MyPrintWriter)param.elementAt(0);
	if(projectSuperfluo)
		PhyOp = input().generatePhysicalOperatorTree(param); 
	else
		PhyOp = new PhyOp_Project(input().generatePhysicalOperatorTree(param),  ((ProjectionOp)logicNode()).prjAttrs,output); 
	return PhyOp;
}

/**
 * The child is indented 8 more spaces and the attribute list is printed in braces. At least one
 * projected attribute is required, because element 0 is read directly.
 */
public String toWindow(int dist)
{
	String testoOut="";
	StringBuffer SB = new StringBuffer();
	for ( int x = 0; x < dist; x++ ) SB.append(" ");
	String spazi = SB.toString();
	if(!projectSuperfluo)
	{
		testoOut+="\n"+spazi+"Project(";
		testoOut+=input().toWindow(dist+8);
		
		String attributo=((IdeExp)((ProjectionOp)logicNode()).prjAttrs.elementAt(0)).toString();
		String stringa=attributo;
		for(int x=1;x<((ProjectionOp)logicNode()).prjAttrs.size();x++)
		{
			attributo=((IdeExp)((ProjectionOp)logicNode()).prjAttrs.elementAt(x)).toString();
			stringa+=","+attributo;
		}
		testoOut+="\n"+spazi+"        {"+stringa+"}";

		testoOut+="\n"+spazi+"       )";
		return testoOut;
	}
	else
	{
		testoOut+=input().toWindow(dist);
		return testoOut;
	}
}

/**
 * First collects each projected expression's alias (or its text) and its full text with AS. It
 * then looks in Main.TipoRisultato for a RelType whose names match, using Misc.confronto in both
 * argument orders. The returned string has the first and last characters of RelType.toString
 * removed.
 */
public String ResultType()
{
 String tipoParseTree=Main.tipoParseTree.toString();
 Vector<String> AttrRel = new Vector<String>(0,1);
 Vector<IdeExp> AttrRelIde = new Vector<IdeExp>(0,1);
 Vector<String> attrResultStr = new Vector<String>(0,1);
 Vector<String> attrResultStrConAS= new Vector<String>(0,1);
 
 RelType eleRelTypDaMainTipRis=null;
 
 for(int k=0;k<opt.query.prjAttrs.size();k++)
  { String attSelectConAS=opt.query.prjAttrs.elementAt(k).toString();
    Expression  attSelectExp=(Expression)opt.query.prjAttrs.elementAt(k);
    String ideAS=null;
    
    if(attSelectExp instanceof AsIdeExp)
    { ideAS=((AsIdeExp)attSelectExp).getIdeAS(); }
    else
    { ideAS=((IdeExp)attSelectExp).toString(); }
    
    attrResultStrConAS.addElement(attSelectConAS);
    attrResultStr.addElement(ideAS);
  }
 
 
 
 int elementoTipoQuery=-1;

 int j=0;

 for(j=0;j<Main.TipoRisultato.size();j++)
   { AttrRel = new Vector<String>(0,1);
     // The element class is decided from the first attribute only, so each attrRel must be
     // non-empty. IdeExp lists are turned into strings, and other lists are used as they are.
     if( ((RelType)Main.TipoRisultato.elementAt(j)).attrRel.elementAt(0) instanceof IdeExp )
       { AttrRelIde=((RelType)Main.TipoRisultato.elementAt(j)).attrRel;
         for(int i=0;i<AttrRelIde.size();i++)
           AttrRel.addElement(((IdeExp)AttrRelIde.elementAt(i)).toString());
       }
     else
        AttrRel = ((RelType)Main.TipoRisultato.elementAt(j)).attrRel;
        
     eleRelTypDaMainTipRis=(RelType)Main.TipoRisultato.elementAt(j);
   
	 if(Misc.confronto(attrResultStr,AttrRel) && Misc.confronto(AttrRel,attrResultStr))
         { elementoTipoQuery=j; break; }
   }

 if(elementoTipoQuery>=0)
  { RelType TipoRel=(RelType)Main.TipoRisultato.elementAt(elementoTipoQuery);
    Vector<Type> TipiAtt=TipoRel.tipoattr;
    // The names come from attrResultStrConAS and the types from the matched entry, so aliased
    // columns show their full AS text.
    String TipoRisultatoFinaleStr=new RelType(attrResultStrConAS,TipiAtt).toString();
    ((RelType)Main.TipoRisultato.elementAt(elementoTipoQuery)).toString();
      
    int idxUltimoNew=TipoRisultatoFinaleStr.length()-1;
      
    TipoRisultatoFinaleStr=TipoRisultatoFinaleStr.substring(1,idxUltimoNew);
           
    return TipoRisultatoFinaleStr;
  }

 // cerca un tipo risultato con gli stessi attributi della proiezione
 boolean testEqual=false;
 int elemOfMain=-1;
 // Fallback search by position. elemOfMain is set on every entry of equal size, and the loop stops
 // only on a full match. With sizes [2,3,2], no match and 2 projected attributes, elemOfMain ends
 // at 2.
 for(int i=0;i<Main.TipoRisultato.size() && !testEqual;i++)
   { RelType eleRelTyp=(RelType)Main.TipoRisultato.elementAt(i);
     int lengthRelType=eleRelTyp.attrRel.size();
     int lengthPrjAttrs=((ProjectionOp)logicNode()).prjAttrs.size();
     if(lengthRelType==lengthPrjAttrs)
       { testEqual=true;
         elemOfMain=i;
         for(int k=0;k<lengthRelType;k++)
           { String o1=eleRelTyp.attrRel.elementAt(k).toString();
             String o2=((ProjectionOp)logicNode()).prjAttrs.elementAt(k).toString();
             if(!o1.equals(o2))
               { testEqual=false; break; }
           }
       }
   }

 // If no entry has the same size, the parse-tree type string is returned with its first and last
 // characters removed.
 if(elemOfMain<0)
   { int idxUltimo=tipoParseTree.length()-1;
     tipoParseTree=tipoParseTree.substring(1,idxUltimo);
     return tipoParseTree;
   }

 String Risultato=((RelType)Main.TipoRisultato.elementAt(elemOfMain)).toString();
 int idxUltimo=Risultato.length()-1;
 Risultato=Risultato.substring(1,idxUltimo);
 return Risultato;
}

/**
 * Shows a Project node only for a real projection in a non-star query. It lists the attributes,
 * the ordering from its own physical properties, the cardinality and the cost.
 */
public LTree toDisplay2012()
{
	if(!opt.query.star && !projectSuperfluo){
	String testoOut="";
	LTree nodo = null;
	LTree figlio = null;

	String attributo=((IdeExp)((ProjectionOp)logicNode()).prjAttrs.elementAt(0)).toString();
	String stringa=attributo;
	for(int x=1;x<((ProjectionOp)logicNode()).prjAttrs.size();x++)
	{
		attributo=((IdeExp)((ProjectionOp)logicNode()).prjAttrs.elementAt(x)).toString();
		stringa+=","+attributo;
	}

	testoOut="Operator    : Project";
	testoOut+="\nAttributes  : "+stringa;
	testoOut+="\nOrder       : ";
		if(phyProps().order.size()!=0)
		{
			for(int i=0;i<phyProps().order.size();i++)
				testoOut+= i==0 ?  ((StringTris)phyProps().order.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second(): ", "+((StringTris)phyProps().order.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second();
		}
		else
			testoOut+="none";
	testoOut+="\nCardinality : "+logicProps().numTuples()+" Records";
	testoOut+="\nCost        : "+phyProps().costo+" Logical Reads";
	nodo = new LTree("Project",testoOut);
	figlio = input().toDisplay();
	figlio.makeChildOf(nodo);
	return nodo;
	}
	else{
	   return input().toDisplay();
	}
}
public LTree toDisplay()
{
	String testoOut="";
	LTree nodo = null;
	LTree figlio = null;
	Vector<String> AttrProj = new Vector<String>(0,1);
	QueryInfo query=opt.query;


	if(projectSuperfluo) // Proiezione superflua: si mostra direttamente l'input
	{ nodo = input().toDisplay();
	  return nodo;
	}

     // Gathers non-aggregate projected expressions, taking the body of an AsIdeExp rather than its
     // alias.
     for(int k=0;k<((ProjectionOp)logicNode()).prjAttrs.size();k++)
    {
        Expression  attSelectExp=(Expression)((ProjectionOp)logicNode()).prjAttrs.elementAt(k);
        if( !(attSelectExp.isAggregFunction()) )
        {
        if(attSelectExp instanceof AsIdeExp)
        { AttrProj.addElement((((AsIdeExp)attSelectExp).getCorpo()).toString());
        }
        else
        { AttrProj.addElement(((IdeExp)attSelectExp).toString() );
        }
        }
    }
	testoOut="Operator    : Project";
	testoOut+="\nResult Type : " + "{{("+ResultType()+")}}";

if(BDConnect.mostraAlberoLogico()){
	nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03c0</font></font><font size=-1><sup>b </sup></font><sub>",testoOut);
	figlio = input().toDisplay();
	figlio.makeChildOf(nodo);
	return nodo;
}
	testoOut+="\nOrder       : ";

// Without GROUP BY the order comes from this node's properties. With a GroupByAlgo input it is the
// common prefix of projected and grouping attributes. Otherwise it comes from the query's ORDER BY
// list.
if(query.attrGroup.size()==0)
{
		if(phyProps().order.size()!=0)
		{
			for(int i=0;i<phyProps().order.size();i++)
				testoOut+= i==0 ?  ((StringTris)phyProps().order.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second(): ", "+((StringTris)phyProps().order.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second();
		}
		else
			testoOut+="none";
}
else
{
	if(input() instanceof GroupByAlgo)
	{
	String attributes="";
	Boolean esito=false;
    int sizeAttrPrj = query.prjAttrs.size();
    int sizeAttrGrp = query.attrGroup.size();
	int minAttrSize=Math.min(sizeAttrPrj,sizeAttrGrp);
	String attributoGB, attributoOB;
	// Stops at the first mismatch. Projection (a,b,c) with grouping (a,x) prints only a's entry,
	// while a mismatch at index 0 prints "none".
	for(int i=0;i<minAttrSize;i++){

	 // Unaliased attributes are compared by IdeExp.name, and aliased ones by the text of their
	 // body.
	 attributoGB=query.prjAttrs.elementAt(i) instanceof AsIdeExp ? ((AsIdeExp)query.prjAttrs.elementAt(i)).getCorpo().toString() : ((IdeExp)query.prjAttrs.elementAt(i)).name;
	 attributoOB=((StringPair)query.attrGroup.elementAt(i)).first();
	 if(attributoGB.equals(attributoOB))
			  {
			   attributes+= i==0 ?  ((StringPair)query.attrGroup.elementAt(i)).first()+" "+((StringPair)query.attrGroup.elementAt(i)).second(): ", "+((StringPair)query.attrGroup.elementAt(i)).first()+" "+((StringPair)query.attrGroup.elementAt(i)).second();
			   esito=true;
            }
			else
			  { break; }
    }
	if(esito)
			  testoOut+= attributes;
	else
		testoOut+="none";	

	}		
	else
	if(query.attrOrd.size()!=0){
			for(int i=0;i<query.attrOrd.size();i++)
				testoOut+= i==0 ?  ((StringPair)query.attrOrd.elementAt(i)).first()+" "+((StringPair)query.attrOrd.elementAt(i)).second(): ", "+((StringPair)query.attrOrd.elementAt(i)).first()+" "+((StringPair)query.attrOrd.elementAt(i)).second();
		}
		else
		testoOut+="none";
 }		
 testoOut+="\nCardinality : "+logicProps().numTuples()+" Records";
 testoOut+="\nCost        : "+phyProps().costo+" Logical Reads";

	nodo = new LTree("Project",testoOut);
	figlio = input().toDisplay();
	figlio.makeChildOf(nodo);
	return nodo;
}




/**
 * Same header and logical-tree mode as toDisplay, but the order shown is the input's ordering
 * carried through the projection, which it stores in attributiPhyPropsOrder.
 */
public LTree toDisplayNUOVOPFPL()
{
	String testoOut="";
	LTree nodo = null; // è il nodo genitore per "Project"
	LTree figlio = null; // è il nodo figlio per il nodo "Project"
	Vector<String> AttrProj = new Vector<String>(0,1);
	int i,h;
	String attributoPrj,attrOrdInput,criterio,attrOrdPrj;
	boolean usatoAttrOrdInput=false;



	if(projectSuperfluo) // Proiezione superflua: si mostra direttamente l'input
	{ nodo = input().toDisplay();
	  return nodo;
	}

     for(int k=0;k<((ProjectionOp)logicNode()).prjAttrs.size();k++)
    {
        Expression  attSelectExp=(Expression)((ProjectionOp)logicNode()).prjAttrs.elementAt(k);
        if( !(attSelectExp.isAggregFunction()) )
        {
        if(attSelectExp instanceof AsIdeExp)
        { AttrProj.addElement((((AsIdeExp)attSelectExp).getCorpo()).toString());
        }
        else
        { AttrProj.addElement(((IdeExp)attSelectExp).toString() );
        }
        }
    }
	testoOut="Operator    : Project";
	testoOut+="\nResult Type : " + "{{("+ResultType()+")}}";

if(BDConnect.mostraAlberoLogico()){
	nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03c0</font></font><font size=-1><sup>b </sup></font><sub>",testoOut);
	figlio = input().toDisplay();
	figlio.makeChildOf(nodo);
	return nodo;
}
	testoOut+="\nOrder       : ";

Vector prjAttrs2 = new Vector(0,1);
Vector prjAttrs=opt.query.prjAttrs;
attributiPhyPropsOrder= new Vector<StringPair>(0,1);  // resetto l'attributo col vettore inizializzato

// Each input ordering attribute, after Misc.prefix, is compared with every projected expression,
// using the body text when aliased. A match is recorded under the alias name when there is one.
for(i=0;i<input().phyProps().order.size();i++){
	 attrOrdInput=Misc.prefix(((StringTris)input().phyProps().order.elementAt(i)).first());
	 criterio=((StringTris)input().phyProps().order.elementAt(i)).second();
		// controllo se l'attributo d'ordinamento dell'input è tra quelli proiettati
		h=0;
		while(h<prjAttrs.size()){
			attributoPrj=null;
 			attrOrdPrj=null;
			
			if(prjAttrs.elementAt(h) instanceof AsIdeExp)
			{ attributoPrj=((AsIdeExp)prjAttrs.elementAt(h)).getCorpo().toString();
				 attrOrdPrj=((AsIdeExp)prjAttrs.elementAt(h)).getIdeAS();
			}
			else
			{ attributoPrj=prjAttrs.elementAt(h).toString();
			}			
			if(attrOrdInput.equals(attributoPrj))
				{ usatoAttrOrdInput=true;
				 if(prjAttrs.elementAt(h) instanceof AsIdeExp)
				 { attributiPhyPropsOrder.addElement(new StringPair(attrOrdPrj,criterio));
				 }
				 else
				 { attributiPhyPropsOrder.addElement(new StringPair(attrOrdInput,criterio));
				 }
				 break;
				}
				else{
				  	 h++;
				}
		}
		 // usatoAttrOrdInput is never cleared once set, so the loop stops only when the first
		 // ordering attribute has no match. Later unmatched attributes are just skipped.
		 if(!usatoAttrOrdInput) break;
		}

// With GROUP BY the collected list is printed whenever the input is ordered. If the list is empty,
// nothing follows the label.
if(opt.query.attrGroup.size()>0)
{
  if(input().phyProps().order.size()!=0) 
		{  for(i=0;i<attributiPhyPropsOrder.size();i++)
				testoOut+= i==0 ?  attributiPhyPropsOrder.elementAt(i).first()+" "+attributiPhyPropsOrder.elementAt(i).second(): ", "+attributiPhyPropsOrder.elementAt(i).first()+" "+attributiPhyPropsOrder.elementAt(i).second();
		}
		else
			testoOut+="none";
}
else		
{
  // Without GROUP BY, at least one matched ordering attribute is also needed, otherwise "none".
  if(input().phyProps().order.size()!=0 && usatoAttrOrdInput) 
		{  for(i=0;i<attributiPhyPropsOrder.size();i++)
				testoOut+= i==0 ?  attributiPhyPropsOrder.elementAt(i).first()+" "+attributiPhyPropsOrder.elementAt(i).second(): ", "+attributiPhyPropsOrder.elementAt(i).first()+" "+attributiPhyPropsOrder.elementAt(i).second();
		}
		else
			testoOut+="none";
		
}		

 // The int casts truncate any fractional cardinality and cost.
 testoOut+="\nCardinality : "+(int)logicProps().numTuples()+" Records";
 testoOut+="\nCost        : "+(int)phyProps().costo+" Logical Reads";


	nodo = new LTree("Project",testoOut);
	figlio = input().toDisplay();
	figlio.makeChildOf(nodo);
	return nodo;
}

}
