/*
 * Greedy variant of the UniformCost search: after the initial plans are built and filtered, each
 * round takes one node from nodesToExpand, parks the other candidates and expands only that node,
 * so the search follows a single chain of successors. The parked candidates return only when an
 * expansion yields nothing and the search is not yet finished. The loop ends when
 * ottimizzazioneConclusa is set or no node is left, and the elapsed time is stored in the
 * inherited time field that toWindow reports.
 */
package opt;

import algoritmi.Algorithm;

import operatori.Operator;

public class Greedy extends UniformCost 
{
  public Greedy(String tipo) 
  {
    super(tipo);// NON CANCELLARE
  }

  public Algorithm optimize() throws Exception
  {
    long timeStart = System.currentTimeMillis();

    // Costruisco i piani e li metto in 'nodesToExpand'
    initializeTree();
    applyFilter();

NodoLoop:
    while(!ottimizzazioneConclusa)
    {

    /*---  ATTENZIONE QUI IMPLEMENTO IL GREEDY
    I nodi rimangono 1 livello nodesToExpand
    ma non li sommo
    ---------*/

    Operator node = nodesToExpand.getNode();
    if(node == null) break NodoLoop;

    // Built fresh each round, so the fallback holds only the candidates waiting when this node was
    // picked; a fallback list from an earlier round is dropped once a node produces successors.
    CostOrderedVectorLogicNode oldNodesToExpand = new CostOrderedVectorLogicNode();

    // ESPANDO GLI ELEMENTI
    // li sposto in oldNodesToExpand quelli che rimangono
    for(int i = 1; i < nodesToExpand.size(); i++ )  
      oldNodesToExpand.addElement((Operator) nodesToExpand.elementAt(i));
    // Emptied so that, after expandNode, the frontier holds only what this node's expansion adds,
    // and the next round chooses among those alone.
    nodesToExpand.removeAllElements();

    // ESPANDO gli ALBERI
    expandNode(node);

    // tolgo esaminato
    nodesToExpand.removeElement(node);
    nodesExpanded.addElement(node);
    // Backtracking step: if A was picked with B and C waiting and A expands to nothing, the next
    // round picks from B and C.
    if(nodesToExpand.size() == 0 && !ottimizzazioneConclusa)
      nodesToExpand = oldNodesToExpand;
    }  //FINISCONO i nodi -------------------------

    long timeFinish = System.currentTimeMillis();
    time = timeFinish - timeStart;

    if(OptimizerOptions.DEBUG)
    {
      System.out.println( "---------------------------------- Greedy");
      System.out.println("PIANO FISICO: optimum.plans(0)");
      System.out.println(optimum==null?null:optimum.plans(0));
      System.out.println("PIANO LOGICO: optimum " + optimum.getClass().getName());
      System.out.println(optimum==null?null:optimum.toString() );
      System.out.println("----------------------------------");
      System.out.println(this.toString() );
    }

    // plans(0) is the physical plan of the best logical node; null is returned when no optimum was
    // found.
    return optimum==null?null:optimum.plans(0);
  }

  public String toWindow()
  {
    String testoOut = "";
    if(!OptimizerOptions.QueryToWindow) return  testoOut;

    testoOut += "\n__ GREEDY SEARCH _________________________________________"
      + tipoOttimizzazione + "\n\n";

    testoOut += "   Time               = " + time + " ms " +  OptUtility.showTime(time) + "\n";
    testoOut += "   Result cardinality = " + optimum.logicProps().numTuples() + " Records\n";
    testoOut += "   Cost               = " + optimum.plans(0).phyProps().costo + " Logical Reads\n";
    testoOut += "__________________________________________________________\n\n";

    if(OptimizerOptions.DEBUG) System.out.println("\nOttimizzazione Greedy INIZIO toWindow3 " );
    return  testoOut;

  }

}
