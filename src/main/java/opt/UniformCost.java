/*
 * Finds a cheap physical plan for a query by uniform-cost search over logical operator trees. The
 * search first seeds a cost-ordered queue with every leaf and view operator. It then combines each
 * leaf with the restriction operators and, from then on, always expands the cheapest queued
 * logical node by composing it with every operator that can be applied to it. Each new logical
 * tree gets physical plans from its algorithms, and those plans are pruned against a hash table of
 * equivalent outputs before the tree is queued. optimize must run the steps in order:
 * initializeTree, then applyFilter, then the expansion loop, which stops once a complete query has
 * nothing left to apply or the queue is empty.
 */
package opt;

import algoritmi.Algorithm;

import java.util.Vector;

import operatori.DistinctOp;
import operatori.GroupByOp;
import operatori.HavingOp;
import operatori.JoinOp;
import operatori.LeafOp;
import operatori.Operator;
import operatori.OrderByOp;
import operatori.ProjectionOp;
import operatori.SelectOp;
import operatori.UnionOp;
import operatori.ViewOp;

import meldaLio.HashMember;
import meldaLio.StringTris;

public class UniformCost extends SearchStrategy {
    
    /**
     * Frontier of logical nodes still to expand, sorted by ascending cheapest-plan cost; its head
     * is always the next node expanded.
     */
    CostOrderedVectorLogicNode nodesToExpand; 
    /**
     * Nodes already expanded, in the order they were expanded; read only by toString and the
     * accessor.
     */
    Vector nodesExpanded; 
    /**
     * Logical nodes of arity zero; applyFilter may replace an entry in place with the filtered
     * tree built on it.
     */
    public Vector leafNodes;
    /**
     * Written by expandNode after every expansion; the optimize loop ends as soon as it is true.
     */
    boolean ottimizzazioneConclusa = false;
    
    public UniformCost(String tipo) {
        tipoOttimizzazione = tipo;
        // The operator set receives this strategy, and the queue and the two vectors start empty
        // and grow by one slot at a time.
        opsAndAlgosSet = new OpsAndAlgosSet(this);        
        nodesToExpand = new CostOrderedVectorLogicNode();
        nodesExpanded = new Vector(0, 1);
        leafNodes     = new Vector(0, 1);
    }

    /**
     * Pruning runs on every physical node from every algorithm before insertNode, so insertNode's
     * check on plans() sees the table after pruning. Leaves are processed first and views second.
     */
    public void initializeTree() throws Exception {
        if (OptimizerOptions.DEBUG) System.out.println("== Start UniformCost initializeTree==");
        
        // Si inizia inserendo tutte le LeafOp proponendole in tutti gli algoritmi possibili
        // ---------------------------------------------------------------------------------------
        Vector newTrees = opsAndAlgosSet.getLeaf().compose();
        if (OptimizerOptions.DEBUG) System.out.println("==  UniformCost initializeTree= newTrees =" + newTrees);
        for (int i = 0; i < newTrees.size(); i++) {
            Vector algos = ((Operator)newTrees.elementAt(i)).algoritmi();
            for (int k = 0; k < algos.size(); k++) {
                Vector newPlans = ((Algorithm)algos.elementAt(k)).makePhysicNode((Operator)newTrees.elementAt(i));
                for (int j = 0; j < newPlans.size(); j++) {
                    prune((Algorithm)newPlans.elementAt(j));
                }
            }
            insertNode((Operator)newTrees.elementAt(i));
        }
        
        // Si procede allo stesso modo con i nodi ViewOp
        // ----------------------------------------------------------------------------------------
        
        newTrees = opsAndAlgosSet.getView().compose();
        for (int i = 0; i < newTrees.size(); i++) {
            Vector algos = ((Operator)newTrees.elementAt(i)).algoritmi();
            for (int k = 0; k < algos.size(); k++) {
                Vector newPlans = ((Algorithm)algos.elementAt(k)).makePhysicNode((Operator)newTrees.elementAt(i));
                for (int j = 0; j < newPlans.size(); j++) {
                    prune((Algorithm)newPlans.elementAt(j));
                } // for j
            } // for k
            insertNode((Operator)newTrees.elementAt(i));
        } // for i
    }
    
    /**
     * Inserisce un nodo di tipo logico nella lista (coda) dei nodi da espandere e nella lista dei nodi 
     * foglia se non ha nessuna tabella entrante. 
     * Non inserisce il nodo se non ha piani (quindi ognuno sia stato potato)
     * oppure se è rimovibile e non ha subOptPhyNodes.
     */
    public void insertNode(Operator logic) {
        // A node is queued only if it still has at least one plan, and it is skipped when it is
        // removable and has no sub-optimal physical nodes; for example, a removable node with two
        // plans but an empty subOptPhyNodes is dropped.
        if (logic.plans().size() != 0 && !(logic.removeble() && logic.subOptPhyNodes.isEmpty())) {
            nodesToExpand.addElement(logic);
            // A queued node is marked as unexpanded, and a node with no input (arity 0) is also
            // recorded as a leaf.
            logic.expanded = false;
            if (logic.arity()==0) leafNodes.addElement(logic);
        }
    }
    
    /** 
     * Elenco delle operazioni che possono essere applicate al nodo logico in input. 
     */
    public Vector getOpsToApply(Operator node) {
        // The casts make Java pick the overload for each static type at compile time; a node that
        // matches none of these classes falls through to the generic overload.
        if (node instanceof LeafOp)      return opsAndAlgosSet.getOpsToApply      ((LeafOp)     node);
        if (node instanceof ProjectionOp)return opsAndAlgosSet.getOpsToApply      ((ProjectionOp)     node);
        if (node instanceof JoinOp)      return opsAndAlgosSet.getOpsToApply      ((JoinOp)     node);
        if (node instanceof SelectOp)    return opsAndAlgosSet.getOpsToApply      ((SelectOp)   node);
        if (node instanceof DistinctOp)  return opsAndAlgosSet.getOpsToApply      ((DistinctOp) node);
        if (node instanceof GroupByOp)   return opsAndAlgosSet.getOpsToApply      ((GroupByOp)  node);
        if (node instanceof HavingOp)    return opsAndAlgosSet.getOpsToApply      ((HavingOp)   node);
        if (node instanceof OrderByOp)   return opsAndAlgosSet.getOpsToApply      ((OrderByOp)  node);
        if (node instanceof UnionOp)     return opsAndAlgosSet.getOpsToApply      ((UnionOp)    node);
        if (node instanceof ViewOp)     return opsAndAlgosSet.getOpsToApply       ((ViewOp)     node);
        return                                opsAndAlgosSet.getOpsToApply(node);
    }
    
    /**
     * Cancella un nodo logico dalla lista dei nodi da espandere.
     */
    public void deleteLogicNode(Operator logic) {
        nodesToExpand.removeElement(logic);
    }
    
    
    /** 
     * Espande un nodo in parametro su tutti gli operatori che gli si possono applicare.
     * Segna l'ottimo quando vede che sull'albero dell'ottimo tutti gli operatori sono stati applicati.
     * Segna il nodo come espanso e se ha un nodo di input sottostante lo comunica che ha un nodo in piu'
     * che lo punta.
     */
    public void expandNode(Operator logic) throws Exception {
        // Records this node as the current result before it is expanded, provided no operators
        // remain and it has a plan; later expansions may overwrite it.
        if (logic.logicProps().noMoreToApply() && logic.plans().size() >= 1) optimum = logic;
        Vector ops = getOpsToApply(logic);
        for (int i = 0; i < ops.size(); i++) {
            // Each applicable operator composed with this node yields new logical trees, handled
            // with the same plan-then-prune-then-insert pattern used in initializeTree.
            Vector newTrees = ((Operator)ops.elementAt(i)).compose(logic);
            for (int j = 0; j < newTrees.size(); j++) {
                Vector algos = ((Operator)newTrees.elementAt(j)).algoritmi();
                for (int k = 0; k < algos.size(); k++) {
                    Vector newPlans = ((Algorithm)algos.elementAt(k)).makePhysicNode((Operator)newTrees.elementAt(j));
                    for (int l = 0; l < newPlans.size(); l++) {
                        prune((Algorithm)newPlans.elementAt(l));
                    } 
                } // for k
                insertNode((Operator)newTrees.elementAt(j));
            } // for j
        } // for
        
        // The node is marked expanded only after all its children are queued, and a node with an
        // input registers itself with that input through addTree.
        logic.expanded = true;
        if (logic.arity()!= 0) {
            logic.input().addTree(logic);
        }
        // The flag is assigned, not accumulated, so only the node just expanded decides whether
        // optimize stops: it must be a complete query with nothing left to apply.
        ottimizzazioneConclusa = logic.isCompleteQuery && logic.logicProps().noMoreToApply();
    } 
    
    
    /**
     * Applica tutte le selezioni a tutti i nodi foglia
     */
    public void applyFilter() throws Exception{
        // Each leaf is combined with every restriction operator, and the new trees are planned,
        // pruned and queued.
        if (OptimizerOptions.DEBUG) System.out.println("==applyFilter==");
        
        // Si prendono tutte le operazioni di selezioni e si inseriscono una per una su ciascuna LeafOp.
        Vector ops = opsAndAlgosSet.getRestrictions();
        // Captured again before each leaf's filters are applied, as the baseline size of the
        // queue, since insertNode inside the loop grows nodesToExpand.
        int numTabelle = leafNodes.size();
        for (int i = 0; i < leafNodes.size(); i++) {
            Operator logic = (Operator)leafNodes.elementAt(i);
            numTabelle = nodesToExpand.size();
            for (int j = 0; j < ops.size(); j++) {
                Vector newLogicTrees = ((Operator)ops.elementAt(j)).compose(logic);
                for (int k = 0; k < newLogicTrees.size(); k++) {
                    Vector algos = ((Operator)newLogicTrees.elementAt(k)).algoritmi();
                    for (int m = 0; m < algos.size(); m++) {
                        Vector newPlans = ((Algorithm)algos.elementAt(m)).makePhysicNode((Operator)newLogicTrees.elementAt(k));
                        for (int l = 0; l < newPlans.size(); l++) {
                            prune((Algorithm)newPlans.elementAt(l));
                        }
                    }
                    insertNode((Operator)newLogicTrees.elementAt(k));
                }
            }
            // Rimuovere il nodo foglia dalle lista dei nodi da espandere
            // a fine di saltare il calcolo delle operazioni sui nodi foglia
            // essendo stato già calcolato dalle selezioni che vengono eseguiti per prime.
            if (nodesToExpand.size() > numTabelle) {
                // If the queue grew, the node placed by the most recent insertion replaces the
                // leaf at the same index in leafNodes. It is read before the leaf is removed,
                // because the removal can shift queue positions. When several trees were inserted,
                // only the last one added takes the leaf's place, and the original leaf leaves the
                // queue so it is not expanded again.
                Operator newNode = (Operator)nodesToExpand.elementAt(nodesToExpand.posOfLastElementAdded);
                nodesToExpand.removeElement(logic); 
                leafNodes.removeElement(logic);
                leafNodes.insertElementAt(newNode, i);
            }
        }
    }

    
    public Algorithm optimize() throws Exception {
        
        // Wall-clock timing covers initialization, filtering and the whole search loop.
        long timeStart = System.currentTimeMillis();  
        
        initializeTree();
        applyFilter();
        
        while (!ottimizzazioneConclusa) {
            // The node is removed only after expansion, and by identity rather than by index 0,
            // because cheaper children inserted during expandNode may now sit in front of it.
            Operator node = (Operator)nodesToExpand.getNode();
            // An empty queue ends the search even if no complete query was reached; optimum may
            // then still be null.
            if (node == null) break;
            expandNode(node);
            nodesToExpand.removeElement(node);
            nodesExpanded.addElement(node);
        }
        
        long timeFinish = System.currentTimeMillis();
        time =  timeFinish-timeStart;
        
        if (OptimizerOptions.DEBUG) {
            System.out.println("----------------------------------");
            System.out.println(optimum == null ? null : ((Operator)optimum).plans(0));
            System.out.println("----------------------------------");
            System.out.println(toString());
        }
            
        // The result is the first plan of the recorded logical node, or null when none was
        // recorded.
        return optimum == null ? null : ((Operator)optimum).plans(0);
    }
    
    public Vector leafNodes() {
        return leafNodes;
    }
    
    /**
     * Lists expanded nodes first, then the nodes still queued, in queue order.
     */
    public String toString() {
        String Testo = "\n\n-----------UNIFORM COST OTTIMIZZAZIONE------------\n";
        Testo += "NODI ESPANSI\n";
        for (int i = 0; i < nodesExpanded.size(); i++) 
            Testo += " - " + nodesExpanded.elementAt(i) + "\n";
        
        Testo += "\nNODI NON ESPANSI\n";
        for (int i = 0; i < nodesToExpand.size(); i++) 
            Testo += " - " + nodesToExpand.elementAt(i) + "\n";
        
        Testo += "-------------------------------------";
        return Testo;
    }
    
     /**
      * Prints each queued node through its own deb, reading the queue's backing vector directly.
      */
     public void deb() {
        System.out.println("Nodi da espandere:");
        for(int i = 0; i < nodesToExpand.size(); i++){
            ((Operator)nodesToExpand.vettore.elementAt(i)).deb();
        }
        
     }

     public String toWindow()  {
         // Produces output only when the window option is on; otherwise it returns an empty
         // string.
         if (!OptimizerOptions.QueryToWindow) return "";
         String testoOut = "";
         testoOut += "\n__ FULL SEARCH ___________________________________________\t\t\t\t" +
                 tipoOttimizzazione + "\n\n";
         // The summary shows elapsed milliseconds, the result's tuple count and the cost of its
         // first plan in logical reads.
         testoOut += "   Time               = " + time + " ms " + OptUtility.showTime(time) + "\n";
         testoOut += "   Result cardinality = " + optimum.logicProps().numTuples() + " Records\n";
         testoOut += "   Cost               = " + optimum.plans(0).phyProps().costo + " Logical Reads\n";
         testoOut += "__________________________________________________________\n\n";
         Vector ordineToPrint = new Vector(0, 1);
         Vector ordine = optimum.plans(0).phyProps().order;
         for (int i = 0; i < ordine.size(); i++) {
             String attributoOrd = ((StringTris)ordine.elementAt(i)).first() ;
             for (int j = 0; j < optimum.opt.query.prjAttrs.size(); j++){
                 if (optimum.opt.query.prjAttrs.elementAt(j).toString().equals(attributoOrd)) {
                     ordineToPrint.addElement(ordine.elementAt(i));
                 }
             }
         }
         if (ordineToPrint.size() > 0) {
            
         }
         
         return testoOut;
     }
     
    public CostOrderedVectorLogicNode nodesToExpand(){
        return nodesToExpand;} ;
    public Vector nodesExpanded() {return nodesExpanded;};
    
    /**
     * Si occupa di eliminare i piani che hanno costo maggiore di un piano che produce lo stesso output.
     * 
     */
    public static void prune(Algorithm node) {
        if (OptimizerOptions.DEBUG) {
            System.out.println("PRUNING " + node);
            System.out.println("        " + node.logicProps());
            System.out.println("        " + node.phyProps());
        }
        
        // A null node skips all table work and only reaches the final debug message.
        if (node != null) {
            // The member pairs the node with its algorithm's hash table, where physical nodes that
            // produce the same output are matched.
            HashMember hMember = new HashMember(node.hashTable(), node);
            Algorithm match = hMember.getMatch();
            // With an equivalent plan already stored, the cheaper one survives and a tie keeps the
            // stored plan. For example, a stored cost of 50 against a new cost of 40 replaces and
            // deletes the stored plan, while 40 against 40 deletes the new node and returns.
            if (match != null) {
                if (OptimizerOptions.DEBUG) System.out.println("esiste " + match +  " equivalente!");
                
                if (match.phyProps().costo > node.phyProps().costo) {
                    
                    if (OptimizerOptions.DEBUG) System.out.println("elimino " + match);
                    hMember.substitute();
                    Algorithm.deleteNode(match);
                    
                } else {
                    if (OptimizerOptions.DEBUG) System.out.println("elimino2 " + node);
                    Algorithm.deleteNode(node);
                    if (OptimizerOptions.DEBUG) System.out.println("FINE PRUNE2");
                    return;
                }
            } else {
                // With no equivalent stored, the node is inserted and then still checked against
                // substitutes and the plan to be replaced.
                hMember.insert();
                if (OptimizerOptions.DEBUG) System.out.println("Non ne esiste uno equivalente, lo inserisco in tabella");
            }
            
            // getSubstitute is called again until it returns null; the first substitute strictly
            // cheaper than the node removes the node from the table, deletes it and ends pruning.
            for (Algorithm substitue = hMember.getSubstitute(); substitue != null; substitue = hMember.getSubstitute()) {
                if (OptimizerOptions.DEBUG) System.out.println("possibile sostituto " + substitue);
                if ( substitue.phyProps().costo < node.phyProps().costo) {
                    hMember.delete(); 
                    Algorithm.deleteNode(node);
                    if (OptimizerOptions.DEBUG) System.out.println("il sostituto costa meno elimino " + node);
                    if (OptimizerOptions.DEBUG) System.out.println("FINE PRUNE");
                    return;
                }
            }
            
            // A plan marked for replacement is deleted only if it costs strictly more than the
            // node; otherwise both remain.
            Algorithm toBeReplaced = hMember.getToBeReplaced();
            if (toBeReplaced != null) {
                if (OptimizerOptions.DEBUG) System.out.println("toBeReplaced " + toBeReplaced);
                if ( toBeReplaced.phyProps().costo > node.phyProps().costo) {
                    hMember.deleteToBeReplaced(); 
                    Algorithm.deleteNode(toBeReplaced);
                    if (OptimizerOptions.DEBUG) System.out.println("cancello toBeReplaced!");
                }
            }
            
        }
        if (OptimizerOptions.DEBUG) System.out.println("FINE PRUNE");
    }

     /**
      * Inner class whose instances belong to an enclosing UniformCost; it keeps logical nodes
      * sorted by their cheapest plan cost.
      */
     class CostOrderedVectorLogicNode  {
         private Vector vettore;
         /**
          * Index where the last addElement call placed its node; applyFilter reads it right after
          * insertions.
          */
         public int posOfLastElementAdded = 0;
         public CostOrderedVectorLogicNode() {
           vettore = new Vector(0, 1);   
         }

         public int size() {
             return vettore.size();
         }

         public Object elementAt(int i) {
             return vettore.elementAt(i);
         }

         /*
          *  Il nodo è aggiunto al vettore alla posizione che rispetta l'ordine di costo crescente.
          */ 
         public void addElement(Operator nodo) {
             // The cost is computed once, at insertion, and positions are never recomputed later.
             // The scan stops at the first element that is strictly more expensive, so ties go
             // after the existing nodes: inserting cost 20 into [10, 20, 20, 30] puts it at index
             // 3.
             double costo = getCosto(nodo);
             int pos = -1;
             for(int i=0; i<vettore.size(); i++){
                 if (costo < getCosto((Operator)vettore.elementAt(i))) {
                     pos = i;
                     break;
                 }
             }
             if (pos == -1) {
               vettore.addElement(nodo);  
               posOfLastElementAdded = vettore.size() - 1;
             } else {
                 vettore.insertElementAt(nodo, pos);
                 posOfLastElementAdded = pos;
             }
         }

         /*
          * Il costo di un nodo logico è il costo minimo tra quelli dei nodi fisici che
          * implementano l'operazione logica rappresentata dal nodo logico.
          */
         private double getCosto(Operator nodo) {
             // Returns the minimum plan cost, and 0 when there are no plans. For example, plans
             // costing 30, 12 and 18 give 12.
             Vector piani = nodo.plans();
             double costo = 0;
             double locCost = 0;
             for (int i=0; i<piani.size(); i++){
                 locCost = ((Algorithm)piani.elementAt(i)).phyProps().costo;
                 if (i==0){
                     costo = locCost;
                 } else {
                     if (locCost < costo) costo = locCost;
                 }
             }
             return costo;
         }

         public void removeElement(Operator nodo) {
             vettore.removeElement(nodo);
         }

         /**
          * Returns the head without removing it, or null when empty; the caller removes it after
          * expansion.
          */
         public Operator getNode() {
             Operator nodo = null;
             if (vettore.size() > 0) nodo = (Operator)vettore.elementAt(0);
             return nodo;
         }

         public void removeAllElements() {
             vettore.removeAllElements();
         }

         /**
          * Appends each queued node's current minimum cost after the vector's own text, in queue
          * order.
          */
         public String toString() {
             String testo = vettore.toString();
             testo += "\n--> costi[";
             for (int i=0; i<vettore.size(); i++ ) {
                 testo += " '" + getCosto((Operator)vettore.elementAt(i)) + "' ";
             }
             testo += "]";
             return testo;
         }
     }
}
