package operatori;

import InterpreteSQL.Main;

import catalog.GC_SYSKEYS;

import java.util.Vector;

import opt.OptimizerOptions;
import opt.SearchStrategy;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;

import type.RelType;
import type.Type;

/**
 * Classe _PROJECTIONOP: estende la classe UNARYOPERATOR che estende la classe OPERATOR
 * Operatore algebrico unario di proiezione.  
                         
 * @see UnaryOperator,  
 */

public class ProjectionOp extends UnaryOperator
{
// ATTRIBUTI_____________________________________{



  public Vector prjAttrs=new Vector();

//___________________________________________}

// COSTRUTTORE_____________________________________{
  
  public ProjectionOp( SearchStrategy opt,Vector algos)
   {algorithms=algos;this.opt=opt;}

//___________________________________________}

    // optimization

  public LogicProp bindLogicProp() throws Exception
   { return new LogicProp(this);}

  // Apply a transformation
  public Vector applyOp(Operator logic) throws Exception
   { 
// ATTRIBUTI_____________________________________{
   if(OptimizerOptions.DEBUG)  System.out.println("DEBUG==ProjectionOp applyOp ");
   // An empty vector means the projection cannot be placed above logic; every rejection below
   // returns it as it is.
   Vector ops = new Vector(0,1);

   ProjectionOp newPrj;

// ___________________________________}


   // It is necessary that all other query's elements already
   // appeared and are fully applied (this implies that
   // logic plans are built bottom-up).

   if (!logic.logicProps().noMoreToApply()) { if(OptimizerOptions.DEBUG)  System.out.println("DEBUG==ProjectionOp applyOp INUTILE: if !logic.logicProps().noMoreToApply()");return ops;}

   // a projection cannot be combined with another projection,
   // order-by or distinct.
   if ((logic instanceof ProjectionOp)||
       (logic instanceof OrderByOp)||
       (logic instanceof DistinctOp))
     {
      if(OptimizerOptions.DEBUG)   System.out.println("DEBUG==ProjectionOp applyOp INUTILE: \nif logic instanceof ProjectionOp, OrderByOp,DistinctOp ");    
       return ops;}

   // group-by is moved to reference the new attributes
   // after the projection has been executed. The rule is:
   // do the projection only if all the group-by elements
   // have been evaluated. (this means that the new projection
   // can be combined only with greater operator)
   if (opt.query.withHaving)
    {if(OptimizerOptions.DEBUG)   System.out.println("DEBUG==ProjectionOp applyOp INUTILE: \nif opt.query.withHaving ");    
      // With a HAVING clause the projection may only sit directly on a HavingOp; any other input
      // is rejected.
      if (!(logic instanceof HavingOp))
         return ops;
    }
   else
   {
   if(OptimizerOptions.DEBUG) System.out.println("DEBUG==ProjectionOp applyOp INUTILE: \nif attrGroup or aggregFun \n"+
   "opt.query.attrGroup.size()>0 = "+opt.query.attrGroup.size()+"\n"+
   "opt.query.aggregFun.size()>0 = "+opt.query.aggregFun.size()+"\n"+   
   "!(logic instanceof GroupByOp)  = "+(logic instanceof GroupByOp)
   );   
   
   // Without HAVING, grouping attributes or aggregate functions restrict the input to a GroupByOp;
   // with neither, any input that passed the earlier checks is accepted.
   if (((opt.query.attrGroup.size()>0 )||( opt.query.aggregFun.size()>0)) && !(logic instanceof GroupByOp))
         return ops;
   }

   // now the projection is possible (this means that all the
   // other operators have been moved bottom-up already)
   
    if(OptimizerOptions.DEBUG) System.out.println("DEBUG==ProjectionOp applyOp UTILE: \nif opt.query.withHaving ");
   // The clone's attribute list is replaced at once by the query's vector itself, not a copy, so
   // the two share later changes.
   newPrj=(ProjectionOp)clone();
   newPrj.prjAttrs=opt.query.prjAttrs;
   // The new projection counts the same tables as the subtree it is placed on.
   newPrj.numTabelle=logic.numTabelle;
   ops.addElement(newPrj);

   return ops;
  }

     // Clonazione di un operatore

  public Object clone()
   { 
   // ATTRIBUTI_____________________________________{
   int i;   
   // ___________________________________}
   ProjectionOp prj=new ProjectionOp(opt,algoritmi());
   // A fresh vector is built, but its elements are the same expression objects as in this
   // operator.
   for (i=0;i<prjAttrs.size();i++)
   	prj.prjAttrs.addElement(prjAttrs.elementAt(i));  
   return prj;
   }
   
public String vecToString(Vector prjAt) {
   //vecToString invocato da toWindow()
    StringBuffer SB=new StringBuffer();
    // Example: [a, b, c] gives "a, b, c"; an empty vector gives "".
    for (int x=0; x<prjAt.size();x++)
     { SB.append(prjAt.elementAt(x));
       if (x<prjAt.size()-1) {SB.append(", ");}
     }
  return SB.toString();
}

public String toWindow(int dist)
{String testoOut="";
 StringBuffer SB=new StringBuffer();
 // The line starts with dist spaces and the child is indented by dist+2, so each level adds two
 // spaces.
 for (int x=0;x<dist;x++) SB.append(" ");
 String spazi=SB.toString();
testoOut+="\n"+spazi+"\u03c0"+" ";
testoOut+="{"+vecToString(prjAttrs)+"}";
testoOut+="\n"+spazi+"  ("+ input().toWindow(dist+2)+")" ;

return testoOut;
}

public String ResultType(){
// stringa Tipo risultato finale da visualizzare nella finestra in basso a sinistra "ResultType"
// e nell'albero logico in alto quando il padre è una Leaf

String tipoParseTree=Main.tipoParseTree.toString();
Vector AttrRel=new Vector(0,1); 
Vector AttrRelIde=new Vector(0,1); 
Vector attrResultStr=new Vector(0,1); //solo nome senza AS
Vector attrResultStrConAS=new Vector(0,1); // col AS

RelType eleRelTypDaMainTipRis=null;
    // Builds two parallel lists from the query's select list: full text with AS, and the output
    // name (the alias, or the identifier text). Every item must be an AsIdeExp or IdeExp, or the
    // cast throws ClassCastException.
    for (int k=0; k<opt.query.prjAttrs.size();k++ ) {                   
                String attSelectConAS=opt.query.prjAttrs.elementAt(k).toString();  
                Expression attSelectExp=(Expression)opt.query.prjAttrs.elementAt(k);
                String ideAS=null;
                if (attSelectExp instanceof AsIdeExp)
                      ideAS=((AsIdeExp)attSelectExp).getIdeAS();     // col AS    
                else
                      ideAS=((IdeExp)attSelectExp).toString();                
                attrResultStrConAS.addElement(attSelectConAS);       // col AS     
                attrResultStr.addElement(ideAS);                    // solo nome senza AS                           
    }
   
    
int elementoTipoQuery=-1; 
    // Looks for a result type whose attribute names match the output names, tested in both
    // directions. Lists of IdeExp are turned into strings first so they compare with the string
    // names. Each entry must have at least one attribute, since element 0 is read.
    for (int j=0;j<Main.TipoRisultato.size();j++){
    AttrRel=new Vector(0,1);              
                if (Main.TipoRisultato.elementAt(j).attrRel.elementAt(0) instanceof IdeExp ) {
                   AttrRelIde=Main.TipoRisultato.elementAt(j).attrRel; 
                   for(int i=0;i<AttrRelIde.size(); i++) 
                                      AttrRel.addElement( AttrRelIde.elementAt(i).toString());
                   }
                                          
                   else
                   AttrRel=Main.TipoRisultato.elementAt(j).attrRel;                
                eleRelTypDaMainTipRis=Main.TipoRisultato.elementAt(j);
                   
                    if(Misc.confronto(attrResultStr, AttrRel) && Misc.confronto(AttrRel,attrResultStr) ) {
                             elementoTipoQuery=j;
                             break;
                            }
                       }
// On a match, the matched attribute types are paired with the AS-bearing names, and the first and
// last characters (the enclosing brackets) are dropped.
if (elementoTipoQuery>=0) { // esiste il ResultType da Main
                                   RelType TipoRel=Main.TipoRisultato.elementAt(elementoTipoQuery);
                                   Vector<Type> TipiAtt=TipoRel.tipoattr;
                                   String TipoRisultatoFinaleStr=new RelType(attrResultStrConAS,TipiAtt).toString(); 
                                   String TipoRel2=Main.TipoRisultato.elementAt(elementoTipoQuery).toString();
                                   int idxUltimoNew=TipoRisultatoFinaleStr.length()-1;   
                                   TipoRisultatoFinaleStr=TipoRisultatoFinaleStr.substring(1,idxUltimoNew); // elimina le parentesi
                                   return TipoRisultatoFinaleStr;
                                   
                 }   

 

// Fallback: the first entry with the same attribute count whose attributes match prjAttrs position
// by position as text. If none matches exactly, elemOfMain keeps the last entry of equal length.
boolean testEqual=false;
int elemOfMain=-1;    
    for (int i=0; (i<Main.TipoRisultato.size()) && ! testEqual;i++) {
      RelType eleRelTyp=Main.TipoRisultato.elementAt(i); 
      int lengthRelType= eleRelTyp.attrRel.size();
      int lengthPrjAttrs=prjAttrs.size();
      if (lengthRelType==lengthPrjAttrs) {
      testEqual=true;
      elemOfMain=i;
      
    for (int j=0; j<lengthRelType ;j++) {
      String o1=eleRelTyp.attrRel.elementAt(j).toString();
      String o2=prjAttrs.elementAt(j).toString();
                if (!o1.equals(o2) ) {testEqual=false;break;}                 
              }
            }
           }

// No entry has the same length, so the parse-tree type is used, also without its enclosing
// brackets.
if (elemOfMain<0) {
                   // non ha trovato nessun elem in Main: si usa il tipo del parse tree
             int idxUltimo=tipoParseTree.length()-1;   
                   tipoParseTree=tipoParseTree.substring(1,idxUltimo); // elimina le parentesi
                   return tipoParseTree;
              }

String Risultato=Main.TipoRisultato.elementAt(elemOfMain).toString();  
 int idxUltimo=Risultato.length()-1;                            
 Risultato=Risultato.substring(1,idxUltimo); // elimina le parentesi
 
return Risultato;
}

public LTree toDisplayLogicPlan()
{String testoOut="";
 LTree nodo=null;
 LTree figlio=null;
 Vector AttrProj=new Vector(0,1);
 Vector<StringPair> AtGBY=(input() instanceof GroupByOp) ? ((GroupByOp)input()).attrGroup() : new Vector<StringPair>(0,1);
 Vector ChiaveRel=new Vector(0,1);
 Vector ChiaveUniche=new Vector(0,1);
 String NomeRelazione="";
System.out.println("\n+++++++PROJECTION-OP INIZIO toDisplayLogicPlan PRJATTR= "+prjAttrs +"  ALTROPRJATTR="+opt.query.star);
 // For SELECT * no projection node is drawn; the input's plan is returned in its place.
 if (opt.query.star) {  //per esempio per una form Select *
   System.out.println("\n+++++++PROJECTION-OP FINE toDisplayLogicPlan STAR= "+opt.query.star);
    nodo=input().toDisplayLogicPlan();
    return nodo;
 } 
 // AttrProj keeps the unaliased text of non-aggregate items only; it is what the key test below
 // compares against.
 for (int k=0;k<prjAttrs.size();k++){
                Expression attSelectExp=(Expression)prjAttrs.elementAt(k);
                if (!attSelectExp.isAggregFunction()) {
                 if (attSelectExp instanceof AsIdeExp)
                      AttrProj.addElement(((AsIdeExp)attSelectExp).getCorpo().toString());
                 else 
                      AttrProj.addElement(((IdeExp)attSelectExp).toString());
                }
                     //   ATTENZIONE AttrProj contiene solo attributi senza le funzioni aggregate
         }
System.out.println("\n+++++++PROJECTION-OP  toDisplayLogicPlan Attributi senza AS AttrProj = "+AttrProj+" "+
 (AttrProj.isEmpty() ? "" : AttrProj.elementAt(0).getClass().getName())); 
                          
                         testoOut ="Operator    : Projection";
     // Single braces are used only for a leaf whose primary key Misc.isIn finds among AttrProj, or
     // for a GroupByOp whose grouping attributes are all among AttrProj. All other cases get double
     // braces, including a table with no key or a key lookup that throws, which leaves ChiaveRel
     // empty.
     if (input() instanceof LeafOp){
                NomeRelazione= ((LeafOp)input()).NomeTabella();
                try {
                                     ChiaveRel=GC_SYSKEYS.getAttrPrimaryKey(NomeRelazione);
                                     ChiaveUniche=GC_SYSKEYS.getUkDef(NomeRelazione);
                   }
                catch (Exception e) {;}
               if (ChiaveRel.isEmpty()) 
                {
                 testoOut+="\nResult Type : "+"{{("+ResultType()+")}}";
               }
               else if (Misc.isIn(ChiaveRel,AttrProj)) {                        
                     testoOut+="\nResult Type : "+"{("+ResultType()+")}";
                     }
               else    
                    testoOut+="\nResult Type : "+"{{("+ResultType()+")}}";
     }  // end instanceof LeafOp
     else if ((input() instanceof GroupByOp)&(Misc.isInStringPair(AtGBY,AttrProj))) 
          {
          testoOut+="\nResult Type : "+"{("+ResultType()+")}";}
     else // per esempio nei seguenti due casi ResultType fornisce un tipo {id,id}
          //"group by e having" che pero' non ha un S o un SU come esterno 
          // "select distinct" che non ha un S o un SU come esterno 
           {testoOut+="\nResult Type : "+"{{("+ResultType()+")}}";}
     for (int h=0;h<prjAttrs.size();h++)  { String attributoPrj=null;   String attrOrdPrj=null;
            if ( prjAttrs.elementAt(h) instanceof AsIdeExp) {
                      attributoPrj=((AsIdeExp)prjAttrs.elementAt(h)).getCorpo().toString();                      
                      attrOrdPrj=((AsIdeExp)prjAttrs.elementAt(h)).getIdeAS();
                                                                                
             }
           else   
                   attributoPrj=prjAttrs.elementAt(h).toString();
		   }
		   
// The label is HTML for the projection symbol; the input's plan tree is attached below it.
nodo=new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03c0</font></font><font size=-1><sup>b </sup></font><sub>",testoOut);
 figlio=input().toDisplayLogicPlan();
 figlio.makeChildOf(nodo);
System.out.println("\n+++++++PROJECTION-OP FINE toDisplayLogicPlan testoOut = "+testoOut);
 return nodo;
}

  // Description
  public String toString()
   { 
   	// Before inputs are bound only the bare name is printed.
   	if (inputs!=null)
     return ("Projection "+prjAttrs+" {"+input()+"}");
    else
     return "Projection";
   }
  public String sdeb0()
   {
   // The bracketed list is omitted when prjAttrs is null or empty.
   return ("Project"+
     ((prjAttrs != null && prjAttrs.size() > 0) ? 
        ("["+prjAttrs+"]") : "")
       );
   }



}
