package operatori;

import java.util.Vector;

import opt.SearchStrategy;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.LTree;

/**
 * Classe SELECTOP: estende la classe UNARYOPERATOR che estende la classe OPERATOR 
 * Operatore algebrico unario di selezione.  

 * @see UnaryOperator  

 */

public class SelectOp extends UnaryOperator
{

// ATTRIBUTI_____________________________________{

   //La Filter ha un solo sottoalbero (input)
   // e nel parametro condition c'e' la condizione 
   public Expression condition;  

//___________________________________________}  

//COSTRUTTORE_____________________________________{
  public SelectOp(SearchStrategy opt,Vector algos)
   {algorithms=algos;this.opt=opt;}
//___________________________________________}

  public LogicProp bindLogicProp() throws Exception
   {return new LogicProp(this);}

  // Apply a transformation
  public Vector applyOp(Operator input)
   {
 //ATTRIBUTI_____________________________________{
  Vector ops = new Vector(0,1);
  Expression cond;
  SelectOp newSelect;
//___________________________________________}
  cond=input.logicProps().missingCondition.selectCondition(input.logicProps().tables,rifTable());
  // A NullConst from selectCondition means no pending condition fits the input's tables, so no
  // filter is proposed.
  if (cond instanceof NullConst) 
      return ops;// no suitable conditions

  // Se c'e' una sottoquery in cond ma 
  // l'input non e' un guppo di sottoalberi
  // non si genera nulla
  if (!(cond.findSottoselect() instanceof NullConst) &&
      (input instanceof LeafOp) &&
      opt.query.seqTab.size()!=1)
      {
       // Reached when cond holds a subquery, the input is a leaf and seqTab does not hold exactly
       // one table.
       return ops;
      }
 // cond e input soddisfano le condizioni: si applica selectOp
  newSelect=(SelectOp)copy(cond);
  // The filter covers the same tables as its input.
  newSelect.numTabelle=input.numTabelle;
  ops.addElement(newSelect);
  return ops;
  }


  // costruttori
  public Object clone()
   { 
//ATTRIBUTI_____________________________________{
  SelectOp newSelect=new SelectOp(opt,algoritmi());
//___________________________________________}

  newSelect.condition=condition;
  // The clone shares the condition object with this operator.
  return newSelect;
   }
  public Object copy(Expression exp)
   { 
//ATTRIBUTI_____________________________________{
  SelectOp newSelect;
//___________________________________________}

   newSelect=new SelectOp(opt,algoritmi());
   newSelect.condition=exp;
   return newSelect;
  }
   
  // Description
  public String toString()
   { 
   // Before logical properties or children are bound, a placeholder is returned. The condition
   // printed comes from logicProps, not the condition field.
   if((logicProps()==null) || (inputs==null))
    return "Filter 0";
   else
    return "Filter ["+logicProps().condition+"]\n ("+input().toString()+") \n";
   }

  public String sdeb0()
   {
   return ("Filter"+
        ((condition != null && !(condition instanceof NullConst)) ?
               ("["+condition+"]") : "")
       );
   }

  /**
   * A filter keeps the shape of its input, so the input's result type is returned.
   */
  public String ResultType() 
   {
    return input().ResultType();
   }
   
   
    public LTree toDisplayLogicPlan()
   { 
   String testoOut="";
   LTree nodo=null;
   LTree prenodo=null;
    LTree figlio=input().toDisplayLogicPlan();
                testoOut ="Operator    : Filter";
                 // Single braces for a leaf input, double braces for any other input.
                 testoOut+="\nCondition   : ("+ logicProps().condition+")";
            if (input() instanceof LeafOp)
                     testoOut+="\nResult type : "+"{("+input().ResultType()+")}";
            else   
                     testoOut+="\nResult type : "+"{{("+input().ResultType()+")}}";
   nodo=new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03c3 </font>",testoOut);
   figlio.makeChildOf(nodo);
   return nodo;
   // i dati possono provenire da input() che puo' essere una foglia o un nodo
  }
    public String toWindow(int dist)
  {
   String testoOut="";
   StringBuffer SB=new StringBuffer();
   for (int x=0;x<dist;x++) SB.append(" ");
   String spazi=SB.toString(); 
   testoOut= "\u03c3"+" ";
   testoOut+="{"+logicProps().condition+"}";
   testoOut+="\n"+spazi+"  ("+ input().toWindow(dist+2)+")" ;
   return testoOut;
  }
 
}
