package operatori;

import java.util.Vector;

import opt.OptimizerOptions;

/**
 * Classe Astratta UNARYOPERATOR che estende la classe OPERATOR
 * Rappresenta un qualsiasi operatore Unario. 
                          
 * @see Operator 
 
 */

public abstract class UnaryOperator extends Operator
{
  public int arity() 
   {return 1;}  
  
//apply an operator above to this. If there are cloned operators
// then bind this to them
  
  public Vector compose(Operator logic) throws Exception
   {
//ATTRIBUTI_____________________________________{

   Vector newLogicTree=new Vector(0,1);
   // Subclasses override applyOp to return only valid placements; an empty result adds nothing to
   // the tree.
   Vector opsToApply = applyOp(logic);
//___________________________________________}   

   if (OptimizerOptions.DEBUG)
   {
        if (opsToApply.size()>0){ 
        System.out.println("DEBUG==UnaryOperator compose "+name()+"==");
        for(int i=0;i< opsToApply.size();i++)            
            System.out.println("DEBUG==UnaryOperator compose modo di applicare "+name()+ " i= "+i+" "+
                               ((Operator)opsToApply.elementAt(i)).name());
        }
        else
         System.out.println("DEBUG==UnaryOperator compose "+name()+"== >>nessun modo di applicarlo<<");
}     
     // the unary operator is kept in place of the lower one
     if (opsToApply.size()>0)
    	logic.isCompleteQuery=false;
     // Each candidate gets logic as its only input and is returned as a separate alternative plan.
     for(int i=0;i< opsToApply.size();i++)
      {
       UnaryOperator newOp=(UnaryOperator)opsToApply.elementAt(i);
       newOp.bindToTree(logic);
       newLogicTree.addElement(newOp);
      }
     return newLogicTree;
   }

  /**
   * Default: exactly one clone, accepted above any node without checks.
   */
  public Vector applyOp(Operator node) throws Exception
   { 
//ATTRIBUTI_____________________________________{
  Vector ops = new Vector(0,1);//vettore vuoto             
//___________________________________________}              
  ops.addElement((UnaryOperator)clone());//inserisce l'operatore clonato
  return ops;
  }

 }
