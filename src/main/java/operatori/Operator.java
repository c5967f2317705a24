package operatori;

import algoritmi.Algorithm;

import java.util.Hashtable;
import java.util.Vector;

import opt.SearchStrategy;

import meldaLio.LTree;

/**
 * A node of the logical query tree. It holds its inputs, its physical plans, and the lists of
 * nodes that depend on it.
 */
public abstract class Operator{
public String TipoRisultato="";
public String ResultType()
{
 return "NOT DEFINED";
}

  private LogicProp logProp;
  protected Operator[] inputs;
  public SearchStrategy opt;

  private Vector  descendents     = new Vector();
  private Vector  plans           = new Vector();
  public Vector   subOptPhyNodes  = new Vector();
  private Vector  enforcedNodes   = new Vector();
  private Vector  dependentNodes  = new Vector();
  private boolean completed       = false;
  public boolean  expanded        = false;
  public boolean isCompleteQuery = true;
  public int numTabelle = 0;

  public  Vector algorithms; // algoritmi utilizzabili da questo operatore logico

  public int type;

  public Operator[] figli;

  /**
   * figli must be sized with initFigli first; the right child needs a size of at least 2.
   */
  public void setLeftFiglio(Operator node) {
    figli[0]=node;
  }

  public void setRightFiglio(Operator node) {
    figli[1]=node;
  }

  public void initFigli(int i) {
    figli = new Operator[i];
  }


  // FUNZIONI e SEGNATURE
  public String name() {
    // Ritorna il nome della classe dell'operatore
    return getClass().getName();
  }


  public int arity() {
    // Dice quanti  figli ha l'operatore
    return 0;
  }


  public Vector algoritmi() {
    return algorithms;
  }


  public Vector compose(Operator logic) throws Exception {
    // Di default non viene composto alcun albero logico
    return new Vector(0, 1);
  }

  /**
   * By default the operator contributes one fresh clone of itself.
   */
  public Vector applyOp(Operator logic) throws Exception {
    // Di default clona l'operatore e lo ritorna in un vettore
    Vector ops = new Vector(1, 1);
    ops.addElement(clone());
    return ops;
  }


  // * RIDEFINITI *

  public abstract Object clone();

  /**
   *  Deve restituire il simbolo per rappresentare l'operatore logico
   */
  public abstract String toString();

  /**
   *   Visualizza alcune informazioni ad uso di debugging
   */
  public void deb() {
    System.out.print(sdeb0());
    System.out.println(sdeb());
    return;
  }


  /**
   *  Visualizza un opportuno testo che descrive l'operatore logico
   *  Chiama anche la sdeb dei piani
   */
  public String sdeb() {
    String completo = "- c";
    String espanso = "e";

    if (!completed) {
      completo += ":n ";
    }
    if (!expanded) {
      espanso += ":n ";
    }
    String res = completo + espanso + "(";
    if (inputs != null) {
      for (int i = 0; i < arity(); i++) {
        res += inputs[i].sdeb0() + ", ";
      }
    }
    res += ") \n";
    if (plans != null && plans.size() > 0 &&
        plans.elementAt(0) != null) {
      res += " [";
      for (int j = 0; j < plans.size(); j++)
        res += ( (Algorithm) plans.elementAt(j)).sdeb() + "\n";
      res += "]\n";
      return res;
    }
    return res;
  }

  /**
   *   restituisce il simbolo per rappresentare l'operatore logico
   */
  public abstract String sdeb0();

public abstract String  toWindow(int dist);
  //Questa funzione costruisce il nodo (LTree) dell' operatore. Sara' costruito
  // tutto l' albero di query e successivamente rappresentato a video
  public LTree toDisplayLogicPlan()
  {LTree t = new LTree("NOT IMPLEMENTED");
   return t;
  }

  public Hashtable rifTable() {
    return opt.query.rifTable;
  }

  /**
   * Essendo l' Operatore un nodo dell' albero, la funzione permette di collegare
   * all' input del nodo il relativo o i relativi sottoalberi.
   * Valida per un numero qualsiasi di input.
   */
  public void bindToTree(Operator[] input) throws Exception {
    inputs = input;
    bindLogicProp();
    if (logProp.isInteresting()) {
      for (int i = 0; i < arity(); i++) {
        inputs[i].addDependNode(this);
      }
    }
    completed = true;
  }

  /**
   * Essendo l' Operatore un nodo dell' albero, la funzione permette di collegare
   * all' input del nodo il relativo sottoalbero.
   * Valida per operatori unari (Project, OrderBy...)
   */
  public void bindToTree(Operator input) throws Exception {
    inputs = new Operator[1];
    inputs[0] = input;
    bindLogicProp();
    if (logProp.isInteresting()) {
      inputs[0].addDependNode(this);
    }
    completed = true;
  }

  /**
  * Essendo l' Operatore un nodo dell' albero, la funzione permette di collegare
  * all' input del nodo i relativi sottoalberi.
  * Valida per operatori binari (Join, Union...)
  */
  public void bindToTree(Operator first, Operator second) throws Exception {
    inputs = new Operator[2];
    inputs[0] = first;
    inputs[1] = second;
    bindLogicProp();
    if (logProp.isInteresting()) {
      inputs[0].addDependNode(this);
      inputs[1].addDependNode(this);
    }
    completed = true;
  }

  public abstract LogicProp bindLogicProp() throws Exception;

  public LogicProp logicProps() {
    return logProp;
  }

  /**
   * input() and leftInput() both return inputs[0]; rightInput() needs two inputs.
   */
  public Operator input(int n) {
    return inputs[n];
  }

  public Operator input() {
    return inputs[0];
  }

  public Operator leftInput() {
    return inputs[0];
  }

  public Operator rightInput() {
    return inputs[1];
  }

  /**
   * This returns true once bindToTree has finished.
   */
  public boolean isInerte() {
    return completed;
  }

  public Vector plans() {
    return plans;
  }

  public Algorithm plans(int i) {
    return (Algorithm) plans.elementAt(i);
  }


  // ******** AGGIUNGO E TOLGO.......
  public void addPlan(Algorithm node) {
    plans.addElement(node);
  }

  public void removePlan(Algorithm node) {
    plans.removeElement(node);
  }

  public Vector otherTree() {
    return descendents;
  }

  public void addTree(Operator node) {
    descendents.addElement(node);
  }

  public Operator descendent(int i) {
    return (Operator) descendents.elementAt(i);
  }

  public void removeTree(Operator figlio) {
    descendents.removeElement(figlio);
  }

  public void addDependNode(Operator node) {
    dependentNodes.addElement(node);
  }


  // ** CANCELLO
  public void removeDependentNode(Operator node) {
    dependentNodes.removeElement(node);
  }

  public void addEnforcedNode(Algorithm node) {
    enforcedNodes.addElement(node);
  }

  public void removeEnforcedNode(Algorithm node) {
    enforcedNodes.removeElement(node);
  }

  // ** SETTO LE PROPRIETA' LOGICHE
  public void setLogicProp(LogicProp logicProp) {
    logProp = logicProp;
  }

  // ** PER CANCELLARE E' NECESSARIO CHE:
  public boolean removeble() {
    // 1) i suoi piani sianio vuoti
    // 2) la struttura sia logicamente completa
    // 3) non e' interessante
    if (plans.isEmpty() && isInerte() &&
        ! (logProp.isInteresting())) {
      return true;
    }
    else {
      return false;
    }

  }



  // Rimuove un nodo fisico; i nodi subottimi vengono conservati,
  // altrimenti se possibile viene eliminato anche il nodo logico

  public void deletePhysicNode(Algorithm phyNode) {
    removePlan(phyNode);
    removeEnforcedNode(phyNode);
    if (phyNode.isSubOptimal()) {
      subOptPhyNodes.addElement(phyNode);
    }
    else {
      if (removeble()) {
        opt.deleteLogicNode(this);
        // se ambiente viene azzerato
        if (subOptPhyNodes.isEmpty()) {
          delete(this);
        }
      }
    }
  }

  public void deleteSubOptPhysicNode(Algorithm phyNode) {
    if (! (phyNode.isSubOptimal())) {
      System.out.println("ERRORE: Richiesto deleteSubOptPhysicNode per un nodo non subOttimo.");
    }
    subOptPhyNodes.removeElement(phyNode);
    if (removeble() && subOptPhyNodes.isEmpty())
      // se ambiente viene azzerato
      delete(this);
  }

  /**
   * The node is unlinked from the descendant list of its first input only, and it leaves the
   * dependent lists only when it is interesting.
   */
  public static void delete(Operator logic) {
    if (logic.arity() > 0) {
      logic.inputs[0].removeTree(logic);
      if (logic.logicProps().isInteresting()) {
        for (int i = 0; i < logic.arity(); i++) {
          logic.inputs[i].removeDependentNode(logic);
        }
      }
    }
  }

}
