/*
 * Factory for the optimizer's operators: each getter builds a new operator object wrapping a fresh
 * Vector of algorithm instances, and OptimizerOptions flags decide which algorithms are included.
 * Some algorithms also receive arrays of property vectors that hold helper algorithms such as
 * SortAlgo or index filters. The getOpsToApply overloads state which operators may be stacked on a
 * node of a given type, filtered by the query's grouping, having, distinct and ordering flags.
 * Because every call builds new objects, no operator or algorithm instance is shared between two
 * returned lists.
 */
package opt;

import algoritmi.DistinctAlgo;
import algoritmi.FilterAlgo;
import algoritmi.GroupByAlgo;
import algoritmi.IndexFilterAlgo;
import algoritmi.IndexNestedLoopAlgo;
import algoritmi.IndexOnlyFilterAlgo;
import algoritmi.IndexScanAlgo;
import algoritmi.NestedLoopAlgo;
import algoritmi.OrderByAlgo;
import algoritmi.PageNestedLoopAlgo;
import algoritmi.PrjAlgo;
import algoritmi.SortAlgo;
import algoritmi.SortMergeAlgo;
import algoritmi.SortScanAlgo;
import algoritmi.TableScanAlgo;
import algoritmi.ViewAlgo;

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
import operatori.ViewOp;

/**
 * SPIEGAZIONE: contiene l'insieme degli 'operatori'-gestori degli algoritmi
 * e un insieme di 'algoritmi' per ogni operatore.
 * Ogni operatore ha un insieme di algoritmi
 */


public class OpsAndAlgosSet
{

  /**
   * Search strategy handed to every operator and algorithm built here; its query fields
   * withGroupBy, withHaving, distinct and attrOrd decide which operators getOpsToApply offers.
   */
  private SearchStrategy opt;

  // ogni elemento del Vector è un 'Operatore' e in particolare DERIVA dalla classe 'Operatore'
  private Vector allOperators = new Vector(1,1);

  /**
   * PrjAlgo is always present; when index-only filtering is enabled, IndexOnlyFilterAlgo is placed
   * ahead of it in the list.
   */
  private ProjectionOp getProjection()
  {
    Vector prjAlgos = new Vector();
    prjAlgos = new Vector(0,1);

    if(OptimizerOptions.IndexOnlyFilterAvailable)
    prjAlgos.addElement(new IndexOnlyFilterAlgo(opt));

    prjAlgos.addElement(new PrjAlgo(opt));
    return new ProjectionOp(opt, prjAlgos);
  }

  // costruttori
  public OpsAndAlgosSet(SearchStrategy opt1)
  {

    opt = opt1;
  }

  /**
   * Crea l'insieme di tutti gli operatori, ognuno con i propri algoritmi
   * @ritorna Vector contenente tutti gli operatori
   */
  public Vector allOperators()
  {
    // Returns all seven operator kinds unconditionally, in the order OrderBy, Having, GroupBy,
    // Select, Join, Projection, Distinct; getOpsToApply(Operator) keeps this order but filters it
    // by the query flags.
    Vector allOperators = new Vector();
    allOperators.addElement(getOrderBy());
    allOperators.addElement(getHaving());
    allOperators.addElement(getGroupBy());
    allOperators.addElement(getSelects());
    allOperators.addElement(getJoins());
    allOperators.addElement(getProjection());
    allOperators.addElement(getDistinct());

    return allOperators;
  }

  /**
   * TableScanAlgo is added unconditionally, so a leaf always has at least one access method; sort
   * scan and index scan depend on their option flags.
   */
  public LeafOp getLeaf()
  {
    if(OptimizerOptions.DEBUG)
      System.out.println("==  UniformCost -> OpsAndAlgosSet ===" );

    Vector leafAlgos = new Vector();

    leafAlgos = new Vector(0,1);
    leafAlgos.addElement(new TableScanAlgo(opt));

    if(OptimizerOptions.SortScanAvailable)
        leafAlgos.addElement(new SortScanAlgo(opt));

    if(OptimizerOptions.IndexScanAvailable)
        leafAlgos.addElement(new IndexScanAlgo(opt));

    return new LeafOp(opt, leafAlgos);
  }

  private SelectOp getSelects()
  {
    Vector selectAlgos = new Vector(); // Select possono essere eseguite solo tramite FilterAlgo
    // Single property slot given to FilterAlgo; it holds whichever index-based filters are enabled
    // and stays empty when both options are off.
    Vector filterIndexProp[] = new Vector[1];
    filterIndexProp[0] = new Vector(0,1);
    if(OptimizerOptions.IndexFilterAvailable)
      filterIndexProp[0].addElement(new IndexFilterAlgo(opt));
    if(OptimizerOptions.IndexOnlyFilterAvailable)
      filterIndexProp[0].addElement(new IndexOnlyFilterAlgo(opt));

    selectAlgos.addElement(new FilterAlgo(filterIndexProp,  opt));
    
    return new SelectOp(opt, selectAlgos);
  }

  private JoinOp getJoins()
  {
    Vector joinAlgos = new Vector(0,1);
    // Two slots, each with its own SortAlgo instance; SortMergeAlgo receives the pair.
    Vector sortProp[] = new Vector[2];
    sortProp[0] = new Vector(0,1);
    sortProp[1] = new Vector(0,1);
    sortProp[0].addElement(new SortAlgo(opt)); // propperty per il join
    sortProp[1].addElement(new SortAlgo(opt));

    // Slot 0 never receives an algorithm; only slot 1 gets the enabled index filters, and
    // IndexNestedLoopAlgo receives both slots.
    Vector indexProp[] = new Vector[2];
    indexProp[0] = new Vector(0,1);
    indexProp[1] = new Vector(0,1);
    if(OptimizerOptions.IndexFilterAvailable)
      indexProp[1].addElement(new IndexFilterAlgo(opt));
    if(OptimizerOptions.IndexOnlyFilterAvailable)
      indexProp[1].addElement(new IndexOnlyFilterAlgo(opt));

    if(OptimizerOptions.SortMergeAvailable)
        joinAlgos.addElement(new SortMergeAlgo(sortProp, opt));

    // NestedLoopAlgo is the only join algorithm not guarded by an option flag, so joinAlgos is
    // never empty.
    joinAlgos.addElement(new NestedLoopAlgo(opt));

    if(OptimizerOptions.PageNestedLoopAvailable)
        joinAlgos.addElement(new PageNestedLoopAlgo(opt));

    if(OptimizerOptions.IndexNestedLoopAvailable)
        joinAlgos.addElement(new IndexNestedLoopAlgo(indexProp,opt));

    return new JoinOp(opt, joinAlgos);
  }

  private OrderByOp getOrderBy()
  {
    Vector orderByAlgos = new Vector();
    orderByAlgos = new Vector(0,1);
    orderByAlgos.addElement(new OrderByAlgo(opt));
    return new OrderByOp(opt, orderByAlgos);
  }

  private DistinctOp getDistinct()
  {
    Vector distinctAlgos = new Vector();
    Vector sortProp[] = new Vector[1];
    sortProp[0] = new Vector(0,1);
    sortProp[0].addElement(new SortAlgo(opt));

    distinctAlgos = new Vector(0,1);
    distinctAlgos.addElement( new DistinctAlgo(sortProp, opt) );
    return new DistinctOp(opt, distinctAlgos);
  }

  private GroupByOp getGroupBy()
  {
    Vector groupByAlgos = new Vector(); // GroupBy viene eseguita solo da un algoritmo fisico
    Vector sortProp[] = new Vector[1];
    sortProp[0] = new Vector(0,1);
    sortProp[0].addElement(new SortAlgo(opt));

    // With index-only filtering on, the group-by's single property slot offers IndexOnlyFilterAlgo
    // after SortAlgo.
    if(OptimizerOptions.IndexOnlyFilterAvailable)
      sortProp[0].addElement(new IndexOnlyFilterAlgo(opt));

    groupByAlgos = new Vector(0,1);
    groupByAlgos.addElement( new GroupByAlgo(sortProp, opt) );
    return new GroupByOp(opt, groupByAlgos);
  }

  private HavingOp getHaving()
  {
    Vector havingAlgos = new Vector();
    //Su Having ha un filter algo che puo' usare gli indici
    Vector filterIndexProp[] = new Vector[1];
    filterIndexProp[0] = new Vector(0,1);
    // Unlike getSelects, only IndexFilterAlgo can be offered here; IndexOnlyFilterAlgo is never
    // added for HAVING.
    if(OptimizerOptions.IndexFilterAvailable)
      filterIndexProp[0].addElement(new IndexFilterAlgo(opt));
    havingAlgos.addElement( new FilterAlgo(filterIndexProp, opt) );

    return new HavingOp(opt, havingAlgos);
  }

  /**
   * View operator with a single ViewAlgo and no option flags.
   */
  public ViewOp getView()
	{
    Vector viewAlgos = new Vector();
		viewAlgos = new Vector(0,1);
		viewAlgos.addElement(new ViewAlgo(opt));
    return new ViewOp(opt, viewAlgos);
	}

  /* operatori applicabili sopra un nodo del tipo indicato */
  public Vector getOpsToApply(OrderByOp nodo)
  {
    // No operator is offered above an ORDER BY node, so the search never stacks anything on it.
    Vector allOperators = new Vector();

    return allOperators;
  }

  /**
   * Above DISTINCT only ORDER BY may follow, and only when the query has ordering attributes.
   */
  public Vector getOpsToApply(DistinctOp nodo)
  {
    Vector allOperators = new Vector();
    if(opt.query.attrOrd.size() > 0)
    {
      allOperators.addElement(getOrderBy());
    }

    return allOperators;
  }

    /**
     * DISTINCT and ORDER BY are offered only when the query asks for them; with neither, nothing
     * is offered above the projection.
     */
    public Vector getOpsToApply(ProjectionOp nodo)
  {
    Vector allOperators = new Vector();
    if(opt.query.distinct)
    {
      allOperators.addElement(getDistinct());
    }
    if(opt.query.attrOrd.size() > 0)
    {
      allOperators.addElement(getOrderBy());
    }
    return allOperators;
  }

  /**
   * HAVING is offered only when the query has one, while projection is always offered as a
   * successor of GROUP BY.
   */
  public Vector getOpsToApply(GroupByOp nodo)
  {
    Vector allOperators = new Vector();
    if(opt.query.withHaving)
      allOperators.addElement(getHaving());

    allOperators.addElement(getProjection());

    return allOperators;
  }

  /**
   * Example for a query with GROUP BY, HAVING, DISTINCT and ORDER BY: LeafOp offers GroupBy,
   * GroupByOp offers Having, HavingOp offers Projection, ProjectionOp offers Distinct and OrderBy,
   * DistinctOp offers OrderBy, and OrderByOp offers nothing.
   */
  public Vector getOpsToApply(HavingOp nodo)
  {
    Vector allOperators = new Vector();

    allOperators.addElement(getProjection()); 

    return allOperators;
  }

  /*
    Ogni operatore deve conoscere gli operatori da applicare a lui stesso
  */
  public Vector getOpsToApply(SelectOp nodo)
  {
    // A select node is not offered another SelectOp, unlike join, leaf and view nodes; GroupBy
    // comes first in the list when the query groups.
    Vector allOperators = new Vector();

    if(opt.query.withGroupBy)
    {
      allOperators.addElement(getGroupBy());
    }
    allOperators.addElement(getJoins());
    allOperators.addElement(getProjection()); 

    return allOperators;
  }

  /**
   * Join, leaf and view nodes share one successor list: GroupBy when the query groups, then
   * Select, Join and Projection.
   */
  public Vector getOpsToApply(JoinOp nodo)
  {
    Vector allOperators = new Vector();

    if(opt.query.withGroupBy)
    {
      allOperators.addElement(getGroupBy());
    }
    allOperators.addElement(getSelects());
    allOperators.addElement(getJoins());
    allOperators.addElement(getProjection()); 

    return allOperators;
  }

  public Vector getOpsToApply(LeafOp nodo)
  {
    Vector allOperators = new Vector();

    if(opt.query.withGroupBy)
    {
      allOperators.addElement(getGroupBy());
    }
    allOperators.addElement(getSelects());
    allOperators.addElement(getJoins());
    allOperators.addElement(getProjection()); 

    return allOperators;
  }
  public Vector getOpsToApply(ViewOp nodo)
  {
    Vector allOperators = new Vector();

    if(opt.query.withGroupBy)
    {
      allOperators.addElement(getGroupBy());
    }
    allOperators.addElement(getSelects());
    allOperators.addElement(getJoins());
    allOperators.addElement(getProjection()); 

    return allOperators;
  }
    /**
     * Java picks the overload by the argument's static type, so a caller holding a plain Operator
     * reference lands here and gets the full flag-filtered list instead of a type-specific one.
     */
    public Vector getOpsToApply(Operator nodo)
  {
    Vector allOperators = new Vector();

    if(opt.query.attrOrd.size() > 0)
    {
      allOperators.addElement(getOrderBy());
    }
    if(opt.query.withHaving)
    {
      allOperators.addElement(getHaving());
    }

    if(opt.query.withGroupBy)
    {
      allOperators.addElement(getGroupBy());
    }
    allOperators.addElement(getSelects());
    allOperators.addElement(getJoins());
    allOperators.addElement(getProjection()); 

    if(opt.query.distinct)
    {
      allOperators.addElement(getDistinct());
    }
    return allOperators;
  }

  /**
   * Returns a list containing only a new select operator.
   */
  public Vector getRestrictions()
  {
		Vector operators = new Vector();
		operators.addElement(getSelects());
		return operators;
  }

}
