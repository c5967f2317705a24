package operatori;

import algoritmi.Algorithm;

import catalog.GC_SYSTABLE;

import java.util.Vector;

import opt.OptimizerOptions;
import opt.SearchStrategy;

import meldaLio.StringPair;

/**
 * Classe VIEWOP: estende la classe OPERATOR
 * Rappresenta l'operatore per la sostituzione della view. 

                          
 * @see Operator
 
 * @see LogicProp  
 
 */

public class ViewOp extends Operator 
{
   // this is the relation
   private StringPair view;

   /**
    * Set only through copy; null otherwise.
    */
   private Algorithm accessPlan;

//COSTRUTTORE_____________________________________{
  public ViewOp(SearchStrategy opt,Vector algoritmi)
   {algorithms=algoritmi;this.opt=opt;}
//___________________________________________}
   
   public StringPair relation()
    { return view;}

   // OPTIMIZATION    
  
   public LogicProp bindLogicProp() throws Exception
    { return new LogicProp(this);}    

   // Apply a transformation
   //Viene invocato da compose()
   public Vector applyOp() throws Exception
    { //vettore delle viste
    StringPair localView;
    Algorithm plan;
    ViewOp newView;
    String tabName;

// ATTRIBUTI_____________________________________{
   Vector opsToApply = new Vector();
//___________________________________________}

    for(int i=0;i<opt.query.seqTab.size();i++)
     {
      // viene esaminato seqTab[i]
      // the view is	the sequence table name itself
        localView=(StringPair)opt.query.seqTab.elementAt(i);

      //una VISTA e' il nome di una parte (di una sequenza) di tabella	
       tabName=localView.first();
      
       // Any seqTab name that is not a catalog table is treated as a view. pianiAccessoViste must
       // be indexed in parallel with seqTab, holding the plan for entry i.
       if (!GC_SYSTABLE.isTable(tabName)){
             
      //---- essendo la vista attuale una vista-------------------------

       //legge il piano di accesso della vista
        plan=((Algorithm)opt.query.pianiAccessoViste.elementAt(i));

       //la vista appena trovata (newView) viene aggiunta al vettore
       //opsToApply che contiene tutte le viste 
        newView=(ViewOp)copy(localView,plan);
        // A view counts as a single table, whatever it reads internally.
        newView.numTabelle=1;
        opsToApply.addElement(newView);
        }//end if
       }//end for
      // Empty when every seqTab entry is a catalog table.
      return opsToApply;
    }
    
public Vector compose() throws Exception
 {//inserisce il vettore delle viste

// ATTRIBUTI_____________________________________{
    Vector newLogicTree=new Vector(0,1);
    ViewOp newView;
    Vector opsToApply;
//___________________________________________}

    // compose invoca applyOp
    opsToApply = applyOp();

    if (OptimizerOptions.DEBUG){
      System.out.println("==compose di View==");
      for(int i=0;i< opsToApply.size();i++)
         System.out.println("modo di applicare View "+i+" "+opsToApply.elementAt(i));
      }

  // so far, the original operator cannot be avoided
  // (some clones must be performed on top of it
  // before taking it away)
  isCompleteQuery=false;

    for(int i=0;i< opsToApply.size();i++)
     {
      newView=(ViewOp)opsToApply.elementAt(i);
      if (OptimizerOptions.DEBUG)
        System.out.println("modo di applicare View "+i+" invoca bindToTree");

      // A zero-length input array makes each view a leaf of the plan, bound before its logical
      // properties are computed.
      newView.bindToTree(new Operator[0]);
      newView.bindLogicProp();

      newLogicTree.addElement(newView);
     }

   if (OptimizerOptions.DEBUG)
       System.out.println("==FINE == compose di View== ");
   // the new operators representing "ops" have been added
   // to "newLogicTree" bound to their new inputs
   return newLogicTree;
  }

   //--------------------------------
   // Cloning
   public Object clone()
    { 
    // ATTRIBUTI_____________________________________{
      ViewOp node;
    //___________________________________________}
  
      node=new ViewOp(opt,algoritmi());
      // Only the view pair is carried over; accessPlan is left unset in the clone.
      node.view=view;
      return node;}
   //--------------------------------
   public Object copy(StringPair newView,Algorithm plan)
    { 
    // ATTRIBUTI_____________________________________{
      ViewOp node;
    //___________________________________________}

      node=new ViewOp(opt,algoritmi());
      node.view=newView;
      node.accessPlan=plan;
      return node;
     }

    //--------------------------------
    // Description
    public String toString()
     { return ("View "+view);}
    public String sdeb0()
     {
     // Placeholder while no view has been assigned.
     if (view!=null)
      return view.toString();
     else
      return "View(?)";
     }

   public Algorithm getAccessPlan()
    {return accessPlan;}
   public StringPair getView(){
    return view;
   } 
   public String toWindow(int dist)
    {
      //non deve essere usato
      System.out.println("error in ViewOp.java: called toWindowg");
      return null;
      }

}
