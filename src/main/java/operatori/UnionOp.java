/*
 * Represents the union of two operator subtrees in the logical plan, with the left child set
 * before the right one. Its result type always comes from the left input, both in ResultType and
 * in the displayed node. clone builds a new union from the current left and right inputs and the
 * same ottim string. toDisplayLogicPlan builds both child trees first, attaches them under a new
 * union node and also opens a window showing the text of both inputs.
 */
package operatori;

import meldaLio.LTree;
import meldaLio.LTreeWindow;

/**
 * Classe UnionOp: estende la classe BinaryOperator che estende la classe OPERATOR
 * Rappresenta l'operatore binario di unione . 
      
 * @see BinaryOperator
 */
public class UnionOp extends BinaryOperator
{
//ATTRIBUTI_____________________________________{
String ottim="";
//___________________________________________}

//COSTRUTTORE_____________________________________{
 public UnionOp(Operator left,Operator right,String ottim)
 {
//COSTRUTTORE:::ATTRIBUTI__________________________{
this.ottim=ottim;
//_______________________________________}


 initFigli(2);
 setLeftFiglio(left);
 setRightFiglio(right);

 }
//___________________________________________}
  public LogicProp bindLogicProp() throws Exception
   {return new LogicProp(this);}

  // Tree representation
  public String toString()
   {return "Union  {"+leftInput()+","+rightInput()+"}";}
  public String sdeb0()
   {return "Union";}
  // Cloning
  public Object clone()
   {
 //ATTRIBUTI_____________________________________{
  UnionOp newUnion;
//___________________________________________}          
   newUnion=new UnionOp(leftInput(),rightInput(),ottim);
   return (newUnion);
   }
  
   public String toWindow(int dist)
  {
   String testoOut="";
   StringBuffer SB=new StringBuffer();
   for (int x=0;x<dist;x++) SB.append(" ");
   String spazi=SB.toString(); 
   testoOut+="\n"+spazi+"Union(";
   // Children are indented six spaces more than the "Union(" line. With dist 2, the children start
   // at indent 8, while the closing parenthesis comes after 2+5=7 spaces.
   testoOut+=leftInput().toWindow(dist+6);  
   testoOut+=rightInput().toWindow(dist+6);
   testoOut+="\n"+spazi+"     )";
    return testoOut;
   }
  
    public String ResultType() 
   {
    return leftInput().ResultType();
   }
   
   public LTree toDisplayLogicPlan()
   { LTree nodo=null;
     String testoOut="";
     LTree figlioSx=leftInput().toDisplayLogicPlan();
     LTree figlioDx=rightInput().toDisplayLogicPlan();
     testoOut ="Operator    : Union";
     // Double braces wrap the left input's type, matching what ResultType returns for the whole
     // union.
     testoOut+="\nResult type : "+"{{("+leftInput().ResultType()+")}}";      
     nodo=new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u222a </font>",testoOut);
     figlioSx.makeChildOf(nodo);
     figlioDx.makeChildOf(nodo);
     //apre la finestra
     LTreeWindow Lwin=new LTreeWindow(nodo,leftInput().toString()+"\n UNION \n" + rightInput().toString(),true);        
    
     return nodo;
  }
 }
