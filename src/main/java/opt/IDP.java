/*
 * Hybrid of exhaustive and greedy search over the UniformCost frontier. A node covering fewer than
 * K tables is expanded while every other candidate stays in nodesToExpand, as in a full search.
 * From K tables on, the remaining candidates are parked and only the picked node's successors stay
 * on the frontier, with the parked ones restored when an expansion yields nothing. The elapsed
 * time and the optimum found feed the report built by toWindow.
 */
package opt;

import algoritmi.Algorithm;

import java.util.Vector;

import operatori.Operator;

import meldaLio.StringTris;

public class IDP extends UniformCost 
{

  /**
   * Table-count threshold between full and greedy expansion: with K = 4, a node joining 3 tables
   * keeps all its frontier siblings, while one joining 4 or more parks them in oldNodesToExpand.
   */
  int K = 4;
  public IDP(String tipo) 
  {
    super(tipo);// NON CANCELLARE
  }

  public Algorithm optimize() throws Exception
  {

    long timeStart = System.currentTimeMillis();

    if(OptimizerOptions.DEBUG)
    {
      System.out.println("START Ottimizzazione");
      System.out.println("- da espandere : " + nodesToExpand );
      System.out.println("- espansi      : " + nodesExpanded ); 
    } // DEBUG

    // Costruisco i piani e li metto in 'nodesToExpand'
    initializeTree();
    if(OptimizerOptions.DEBUG)
    {
      System.out.println("INIT Ottimizzazione");
      System.out.println("- da espandere : " + nodesToExpand );
      System.out.println("- espansi      : " + nodesExpanded ); 
    } // DEBUG

    applyFilter();
    if(OptimizerOptions.DEBUG)
    {
      System.out.println("ApplyFilter Ottimizzazione");
      System.out.println("- da espandere : " + nodesToExpand );
      System.out.println("- espansi      : " + nodesExpanded ); 
    } // DEBUG

NodoLoop:
    while(!ottimizzazioneConclusa)
    {
      if(OptimizerOptions.DEBUG)
      {
        System.out.println("Ottimizzazione STEP");
        System.out.println("- da espandere : " + nodesToExpand );
        System.out.println("- espansi      : " + nodesExpanded ); 
      } // DEBUG

      /*---  Da K tabelle in su si procede in modo greedy:
      si espande solo il nodo migliore e gli altri
      restano da parte in oldNodesToExpand
      ---------*/

      Operator node = nodesToExpand.getNode();
      if(OptimizerOptions.DEBUG)
      {
        System.out.println("espando -> " + node);
      } // DEBUG
      if(node == null) break NodoLoop;

      CostOrderedVectorLogicNode oldNodesToExpand = new CostOrderedVectorLogicNode();

      // ESPANDO GLI ELEMENTI
      // li sposto in oldNodesToExpand quelli che rimangono
      if(node.numTabelle >= K)
      {
        for(int i = 1; i < nodesToExpand.size(); i++ )  
          oldNodesToExpand.addElement((Operator) nodesToExpand.elementAt(i));
        nodesToExpand.removeAllElements();
      }
      expandNode(node);

      // tolgo esaminato
      nodesToExpand.removeElement(node);
      nodesExpanded.addElement(node);
      // For a node below K, oldNodesToExpand is empty, so this swap can only leave the frontier
      // empty; only for nodes at or above K does it restore real candidates.
      if(nodesToExpand.size() == 0 && !ottimizzazioneConclusa)
        nodesToExpand = oldNodesToExpand;
    }

    long timeFinish = System.currentTimeMillis();
    time = timeFinish - timeStart;

    if(OptimizerOptions.DEBUG)
    {
      System.out.println("----------------------------------");
      System.out.println(optimum==null?null: optimum.plans(0) ); // piano fisico
      System.out.println("----------------------------------");
      System.out.println(this.toString() );
    }
    return optimum==null?null: optimum.plans(0);
    // piano fisico
  }

  public String toWindow()
  {
    String testoOut = "";
    // Returns before optimum is read when window output is off.
    if(!OptimizerOptions.QueryToWindow) return  "";
 
    testoOut += "\n__ ITERATIVE FULL SEARCH _________________________________"
      + tipoOttimizzazione + "\n\n";
    testoOut += "   Time               = " + time + " ms " +  OptUtility.showTime(time) + "\n";
    testoOut += "   Result cardinality = " + optimum.logicProps().numTuples() + " Record\n";
    testoOut += "   Cost               = " + optimum.plans(0).phyProps().costo + " Logical Reads\n";
    testoOut += "__________________________________________________________\n\n";
    Vector ordineToPrint = new Vector(0,1);
    // Sort order of the best physical plan; each entry is a StringTris whose first() is the
    // attribute name compared with the projection list below.
    Vector ordine = optimum.plans(0).phyProps().order;

    String attributoOrd;
    // raccoglie gli attributi di ordinamento che compaiono nella proiezione
    for(int i = 0; i < ordine.size(); i++)
    {
      attributoOrd = ((StringTris) ordine.elementAt(i)).first();
      for( int j = 0; j< optimum.opt.query.prjAttrs.size(); j++)
      {
        if(optimum.opt.query.prjAttrs.elementAt(j).toString().equals(attributoOrd))
          ordineToPrint.addElement(ordine.elementAt(i));
      }
    }
    ordineToPrint.size();
    return testoOut;
  }

}
