/*
 * Estimates the physical properties of one plan node: its cost, output sort order, the index it
 * follows, whether that order is useful to the query, and the attributes it produces. Most
 * constructors take one kind of algorithm. Leaf scans derive their values from catalog statistics
 * through the GC_ classes. Every other kind reads phyProps() and logicProps() of its inputs, so
 * the inputs' properties must already be computed. interestingOrder sets the flag from the query's
 * join attributes and its ORDER BY list. hashCode and isEqualTo look only at the text of order, so
 * plans with the same order but different costs compare as equal.
 */
package algoritmi;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.util.Vector;

import operatori.LeafOp;
import operatori.OrderByOp;
import operatori.ViewOp;

import opt.OptUtility;
import opt.OptimizerOptions;

import phrase.Expression;
import phrase.IdeExp;
import phrase.InExp;

import meldaLio.Errors;
import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import type.Type;

public class PhysicProp
{

  /**
   * Estimated cost of producing this node's output. Leaf scans count pages, and composite nodes
   * add their inputs' costs to their own extra work.
   */
  public double costo;
  /**
   * Name of the index whose key order the output follows. It is null when no index applies, and
   * several constructors pass it up from their input unchanged.
   */
  public String index;
  /**
   * Output sort order. Most constructors fill it with StringTris entries of attribute, direction
   * and relation.
   */
  public Vector order = new Vector(0, 1);
  public Vector attributi = new Vector(0, 1);
  public Expression auxCondition = null;
  /**
   * True when order matches join attributes or the query's ORDER BY; constructors that never set
   * it leave the default false.
   */
  public boolean isInteresting;
  public Vector StrutturaChiave = new Vector(0, 1);

  public PhysicProp(PhysicProp pp)
  {
    order = new Vector(0, 1); //empty list
    costo = 0;
  }

  /**
   * Gives zero cost and empty order; index stays null and isInteresting stays false.
   */
  public PhysicProp()
  {
    order = new Vector(0, 1); //empty list
    costo = 0;
  }

  /**
   * A plain table scan costs the relation's page count. Its order stays empty unless mod differs
   * from "f".
   */
  public PhysicProp(TableScanAlgo algoritmo)throws Exception
  {
    String relationName = ((LeafOp) algoritmo.logicNode()).relation().first();
    int Nreg = GC_SYSTABLE.getEreg(relationName);
    costo = 0;
    // The page count is charged only when the catalog reports records: 1000 records over 50 pages
    // cost 50, while 0 records cost 0 whatever the page count.
    if (Nreg > 0)
        costo = GC_SYSTABLE.getNPag(relationName);
//  order: no order
    if (!algoritmo.mod.equals("f"))
    {
      order = Misc.change(order);
      // The primary-key check runs only when the FROM list has exactly one table.
      if (algoritmo.logicNode().opt.query.seqTab.size() == 1) //una sola relazione
      {
        Vector attributiChiave = GC_SYSKEYS.getAttrPrimaryKey(relationName);
        Vector ordine = algoritmo.logicNode().opt.query.attrOrd;
        isInteresting = true;
        // Only the common prefix is compared, so an empty ORDER BY or an empty key skips the loop
        // and leaves isInteresting true.
        int min = ordine.size() < attributiChiave.size() ? ordine.size() : attributiChiave.size();
        for (int i = 0; i < min; i++)
        {
          String mod = ((StringPair) ordine.elementAt(i)).second();
          // Each compared ORDER BY item must be "desc" and name the key column at the same
          // position. With key (a,b), "a desc" keeps the flag true, while "a asc" or "b desc"
          // clears it at the first mismatch.
          if (mod == null || !mod.equals("desc"))
          {
            isInteresting = false;
            break;
          }
          if (! ((StringPair) ordine.elementAt(i)).first().equals(attributiChiave.elementAt(i).
            toString()))
          {
            isInteresting = false;
            break;
          }
        }

      }
    }

    // The second part of the relation pair is the correlation name attached to every output
    // attribute.
    String varCor = ( (LeafOp) algoritmo.logicNode()).relation().second();

    Vector attrN = GC_SYSCOLS.getAttrRel(relationName); // gets attributes of relation relationName

    // Adds one output attribute per catalog column, each tagged with correlation name and
    // relation.
    for (int i = 0; i < attrN.size(); i++)
    {
      attributi.addElement(new StringTris( (String) attrN.elementAt(i),
                                          varCor,
                                          relationName));
    }
  }

  /**
   * A sort scan reads the relation and returns it ordered by orderAttr, so its order is always
   * marked interesting.
   */
  public PhysicProp(SortScanAlgo algoritmo)throws Exception
  {
    String relation = ( (LeafOp) algoritmo.logicNode()).relation().first();
    double numeroPagine = GC_SYSTABLE.getNPag(relation);
    int Nreg = GC_SYSTABLE.getEreg(relation);
    costo = 0;
    // Relations with records and more than 20 pages cost three times their pages: 30 pages give
    // 90. At 20 pages or fewer, or with no records, the cost is the page count alone.
    if (Nreg > 0 && numeroPagine > 20)
    {
      costo = 3 * numeroPagine;
    }
    else
    {
      costo = numeroPagine;
    }
    if (costo < 0)Errors.execError("Cost out of Bounds");

    // Each orderAttr pair of attribute and direction becomes an order entry tagged with this
    // relation.
    for (int x = 0; x < algoritmo.orderAttr.size(); x++)
    {
      String attr = ( (StringPair) algoritmo.orderAttr.elementAt(x)).first();
      String crit = ( (StringPair) algoritmo.orderAttr.elementAt(x)).second();
      order.addElement(new StringTris(attr, crit, relation));
    }
    isInteresting = true;

    String varCor = ( (LeafOp) algoritmo.logicNode()).relation().second();

    Vector attrN = GC_SYSCOLS.getAttrRel(relation); // gets attributes of relation relation

    for (int i = 0; i < attrN.size(); i++)
    {
      attributi.addElement(new StringTris( (String) attrN.elementAt(i),
                                          varCor,
                                          relation));
    }
  }

  /**
   * An index scan costs index leaves plus the data pages it is expected to touch. Its order is the
   * index key order.
   */
  public PhysicProp(IndexScanAlgo algoritmo)throws Exception
  {
    String relationName = ( (LeafOp) algoritmo.logicNode()).relation().first();
    index = algoritmo.index;
    // With a clustered index and index filter scans enabled, all data pages are read once: 10
    // leaves plus 50 pages cost 60.
    if (GC_SYSINDEXS.isClustered(index) && OptimizerOptions.IndexFilterScanAvailable)
    {
      if (OptimizerOptions.DEBUG) System.out.println(
        ">>>>>>>>>>>>>>>>PhysicProp IndexScanAlgo Clustered index "
        + index);
      costo = GC_SYSINDEXS.getNLeaf(index) + GC_SYSTABLE.getNPag(relationName);
    }
    else
    {
      if (OptimizerOptions.DEBUG) System.out.println(
          ">>>>>>>>>>>>>>>>>PhysicProp IndexScanAlgo NOT Clustered index " +
          index);
          int nKey = GC_SYSINDEXS.getNKey(index);
      double CD = 0;
      costo = 0;
      // With no keys in the catalog, the cost stays 0 and the division is never attempted.
      if (nKey > 0)
      {
        // Otherwise the data cost is nKey times the Misc.Cardenas estimate for records-per-key
        // over the page count, rounded up. Both counts are int here, so records-per-key is
        // truncated first: 1000 records over 300 keys passes 3.
        CD = Math.ceil(nKey *
                       Misc.Cardenas( (GC_SYSTABLE.getEreg(relationName) / nKey),
                                     GC_SYSTABLE.getNPag(relationName)));
        costo = GC_SYSINDEXS.getNLeaf(index) + CD;
      }
    }

    if (costo < 0) Errors.execError("Cost out of Bounds");

    Vector indexAttr = algoritmo.indexAttr; // gets attributes of index

    for (int x = 0; x < indexAttr.size(); x++)
    {
      String attr = ( (StringPair) indexAttr.elementAt(x)).first();
      String crit = ( (StringPair) indexAttr.elementAt(x)).second();
      order.addElement(new StringTris(attr, crit, relationName));
    }
    // The flag depends on whether the key order helps a join or the ORDER BY. Only entries added
    // from indexAttr are tested.
    isInteresting = interestingOrder(order, algoritmo);

    if (OptimizerOptions.DEBUG) System.out.println("END PhysicProp(IndexScan)");

    String varCor = ( (LeafOp) algoritmo.logicNode()).relation().second();

    Vector attrN = GC_SYSCOLS.getAttrRel(relationName); // gets attributes of relation relationName

    for (int i = 0; i < attrN.size(); i++)
    {
      attributi.addElement(new StringTris( (String) attrN.elementAt(i),
                                          varCor,
                                          relationName));
    }
  }

  /**
   * 1) costo
   * 2) ordine
   * 3) isInteresting
   * @param algoritmo SortAlgo
   */
  public PhysicProp(SortAlgo algoritmo)throws Exception
  {
    // The output takes the sort's requested order, copied element by element.
    for (int i = 0; i < algoritmo.order.size(); i++)
    {
      order.addElement(algoritmo.order.elementAt(i));
    }

    double costOrd = 0;
    double lenght = algoritmo.logicProps().lReg();
    int nPag = 0;
    // After a table scan, the input's cost already equals its page count. Otherwise pages come
    // from row length times tuple count over 486: 100 bytes times 1000 tuples gives ceil(205.8),
    // which is 206 pages.
    if (algoritmo.input() instanceof TableScanAlgo)
      nPag = (int) algoritmo.input().phyProps().costo;
    else
      nPag = (int) Math.ceil( (double) lenght *
                             (double) algoritmo.logicProps().numTuples() / 486);

    // Inputs of more than 20 pages add two passes: 206 pages add 412. Smaller inputs add nothing
    // to the input cost.
    if (nPag > 20)
    {
      costOrd = 2 * nPag;
    }
    else
    {
      costOrd = 0;
    }

    costo = algoritmo.input().phyProps().costo + costOrd;

    if (costo < 0)Errors.execError("Cost out of Bounds");

    // The sorted output is not marked interesting, even though it carries an order.
    isInteresting = false;

    for (int i = 0; i < algoritmo.input().phyProps().attributi.size(); i++)
    {
      attributi.addElement(algoritmo.input().phyProps().attributi.elementAt(i));
    }
  }

  /**
   * A filter adds no cost of its own and keeps the input's order, index and attributes.
   */
  public PhysicProp(FilterAlgo algoritmo)throws Exception
  {
    PhysicProp inputProps = algoritmo.input().phyProps();

    boolean z = algoritmo.logicProps().condition instanceof InExp;
    costo = inputProps.costo;

    if (costo < 0) System.out.println("Cost out of Bounds");

    for (int y = 0; y < inputProps.order.size(); y++)
    {
      order.addElement( (StringTris) inputProps.order.elementAt(y));
    }

    index = inputProps.index;

    // Without an index the input's flag is reused. With one, it is recomputed against this
    // filter's tables.
    if (index == null)
    {
      isInteresting = inputProps.isInteresting;
    }
    else {
      isInteresting = interestingOrder(order, algoritmo);
    }

    for (int i = 0; i < algoritmo.input().phyProps().attributi.size(); i++)
    {
      attributi.addElement(algoritmo.input().phyProps().attributi.elementAt(i));
    }
  }

  /**
   * An index filter reads the selected fraction of leaves plus the data pages the matches are
   * expected to touch.
   */
  public PhysicProp(IndexFilterAlgo algoritmo)throws Exception
  {
    isInteresting = false;
    index = algoritmo.index;
    double selectivity = algoritmo.condition.
        selectivity(algoritmo.opt.query.rifTable);

    String relationName = GC_SYSINDEXS.getTabName(index);
    double CI = 0;
    double CD = 0;
    double NPAG = GC_SYSTABLE.getNPag(relationName);
    double NREC = GC_SYSTABLE.getEreg(relationName);

    // The leaf cost is leaves times selectivity, rounded up: 40 leaves at 0.1 give 4.
    CI = Math.ceil( (GC_SYSINDEXS.getNLeaf(index)) * selectivity);
    if (GC_SYSINDEXS.isClustered(index) && OptimizerOptions.IndexFilterScanAvailable)
    {
      // With a clustered index, matching rows sit together: 50 pages at 0.1 give 5 data pages.
      CD = Math.ceil(selectivity * (NPAG));
    }
    else
    {
      int nKey = GC_SYSINDEXS.getNKey(index); //Numero chiave diverse-cardinalita'
      CD = 0;
      if (nKey > 0)
      {
        // Otherwise the expected matching keys, rounded up, are multiplied by the rounded
        // Misc.Cardenas estimate for records-per-key over the page count. Here NREC is double, so
        // records-per-key is rounded up rather than truncated.
        CD = Math.ceil(selectivity * nKey) *
            Math.ceil(Misc.Cardenas(Math.ceil(NREC / nKey), NPAG));
      }
    }
    costo = CI + CD;
    if (costo < 0) Errors.execError("Cost out of Bounds");

    Vector indexAttr = GC_SYSKEYS.getColNameOrder(index, relationName); // gets attributes of index
    // Order comes from the catalog's key columns of the index. When mod differs from "f", it is
    // first passed through Misc.change.
    order = algoritmo.mod.equals("f") ? indexAttr : Misc.change(indexAttr);
    for (int i = 0; i < algoritmo.input().phyProps().attributi.size(); i++)
    {
      attributi.
          addElement(algoritmo.input().phyProps().attributi.elementAt(i));
    }
  }

  /**
   * A nested loop charges the outer input once and the inner input once per outer tuple: outer
   * cost 10, 100 tuples and inner cost 5 give 510.
   */
  public PhysicProp(NestedLoopAlgo algoritmo)throws Exception
  {
    Algorithm esterno = algoritmo.input(0);
    Algorithm interno = algoritmo.input(1);

    costo = esterno.phyProps().costo;
    // When the inner input is a view, its rows are charged as pages built from the view's row
    // length.
    if (algoritmo.input(1) instanceof ViewAlgo)
    {
      int lenght = 0;
      String vista = ( (ViewOp) algoritmo.input(1).logicNode()).relation().first();
      Vector tipiAttrVista = GC_SYSCOLS.getTypeRel(vista);
      for (int x = 0; x < tipiAttrVista.size(); x++)
      {
        Type tipo = (Type) tipiAttrVista.elementAt(x);
        // Row length is the sum of the sizes of the view's column types.
        lenght += tipo.size();
      }
      double eReg = 0;
      // Tuple count comes from the view plan's logical node, or else from a set operator's
      // numTuples. If no branch matches, eReg stays 0, so nPag is 0.
      if (algoritmo.input(1).input().logicNode() != null)
        eReg = algoritmo.input(1).input().logicNode().logicProps().numTuples();
      else if (algoritmo.input(1).input() instanceof UnionAlgo)
        eReg = ((UnionAlgo) algoritmo.input(1).input()).numTuples;
      else if (algoritmo.input(1).input() instanceof UnionAllAlgo)
        eReg = ((UnionAllAlgo) algoritmo.input(1).input()).numTuples;
      else if (algoritmo.input(1).input() instanceof IntersectAlgo)
        eReg = ((IntersectAlgo) algoritmo.input(1).input()).numTuples;
      else if (algoritmo.input(1).input() instanceof ExceptAlgo)
        eReg = ((ExceptAlgo) algoritmo.input(1).input()).numTuples;

      int nPag = (int) Math.ceil( (double) lenght *
                                 eReg / 486);

      // Each outer tuple rereads the view's pages, and the view's own cost is added with one read
      // of its pages removed. With nPag 4, 100 outer tuples and inner cost 20, this adds 416.
      costo+= esterno.logicProps().numTuples() * nPag + interno.phyProps().
          costo - nPag;
    }

    else
    {
      costo += esterno.logicProps().numTuples() * interno.phyProps().costo;
    }
    if (costo < 0)System.out.println("Cost out of Bounds");

    // Output keeps the outer input's order, and attributes list outer columns before inner ones.
    for (int i = 0; i < esterno.phyProps().order.size(); i++)
    {
      order.addElement( (StringTris) esterno.phyProps().order.elementAt(i));
    }

    index = null;

    isInteresting = interestingOrder(order, algoritmo);

    for (int i = 0; i < esterno.phyProps().attributi.size(); i++)
    {
      attributi.addElement(esterno.phyProps().attributi.elementAt(i));
    }
    for (int i = 0; i < interno.phyProps().attributi.size(); i++)
    {
      attributi.addElement(interno.phyProps().attributi.elementAt(i));
    }
  }

  /**
   * A page nested loop pairs every outer page with every inner page. Only the first table listed
   * in each input's logical properties is counted, so each input needs at least one.
   */
  public PhysicProp(PageNestedLoopAlgo algoritmo)throws Exception
  {
    Algorithm esterno = algoritmo.input(0);
    Algorithm interno = algoritmo.input(1);
    String relName = ( (StringPair) esterno.logicProps().tables.elementAt(0)).
        first();
    int nPagEsterno = GC_SYSTABLE.getNPag(relName);
    relName = ( (StringPair) interno.logicProps().tables.elementAt(0)).first();
    int nPagInterno = GC_SYSTABLE.getNPag(relName);

    // Outer cost 10 with 50 outer and 20 inner pages gives 10 + 1000 = 1010.
    costo = esterno.phyProps().costo + nPagEsterno * nPagInterno;
    if (costo < 0) Errors.execError("Cost out of Bounds");

    // The page-by-page pairing yields no usable order, so order is cleared and not interesting.
    order = new Vector(0, 1);
    isInteresting = false;
    index = null;
    for (int i = 0; i < esterno.phyProps().attributi.size(); i++)
    {
      attributi.addElement(esterno.phyProps().attributi.elementAt(i));
    }
    for (int i = 0; i < interno.phyProps().attributi.size(); i++)
    {
      attributi.addElement(interno.phyProps().attributi.elementAt(i));
    }
  }

  /**
   * A sort merge join costs the sum of its inputs and keeps the left input's order.
   */
  public PhysicProp(SortMergeAlgo algoritmo)throws Exception
  {
    Algorithm esterno = algoritmo.leftInput();
    Algorithm interno = algoritmo.rightInput();

    costo = esterno.phyProps().costo + interno.phyProps().costo;
    if (costo < 0)System.out.println("Cost out of Bounds");

    for (int i = 0; i < esterno.phyProps().order.size(); i++)
    {
      order.addElement( (StringTris) esterno.phyProps().order.elementAt(i));
    }

    index = null;

    isInteresting = interestingOrder(order, algoritmo);

    for (int i = 0; i < esterno.phyProps().attributi.size(); i++)
    {
      attributi.addElement(esterno.phyProps().attributi.elementAt(i));
    }
    for (int i = 0; i < interno.phyProps().attributi.size(); i++)
    {
      attributi.addElement(interno.phyProps().attributi.elementAt(i));
    }
  }

  /**
   * An index nested loop is costed like a nested loop: the outer cost plus the outer tuple count
   * times the inner cost.
   */
  public PhysicProp(IndexNestedLoopAlgo algoritmo)throws Exception
  {
    Algorithm opEsterno = algoritmo.leftInput();
    Algorithm opInterno = algoritmo.rightInput();

    index = null;

    costo = opEsterno.phyProps().costo;

    costo += opEsterno.logicProps().numTuples() * opInterno.phyProps().costo;

    if (costo < 0)System.out.println("Cost out of Bounds");

    for (int i = 0; i < opEsterno.phyProps().order.size(); i++)
      order.addElement( (StringTris) opEsterno.phyProps().order.elementAt(i));

    isInteresting = interestingOrder(order, algoritmo);

    for (int i = 0; i < opEsterno.phyProps().attributi.size(); i++)
      attributi.addElement(opEsterno.phyProps().attributi.elementAt(i));

    for (int i = 0; i < opInterno.phyProps().attributi.size(); i++)
      attributi.addElement(opInterno.phyProps().attributi.elementAt(i));
  }

  /**
   * 1) costo=costo_in
   * 2) ordine
   * 3) isInteresting
   * @param algoritmo   PrjAlgo
   */
  public PhysicProp(PrjAlgo algoritmo)throws Exception
  {
    PhysicProp inputProp = algoritmo.input().phyProps();
    Vector projection = algoritmo.opt.query.prjAttrs;
    Vector outputOrder = algoritmo.opt.query.attrOrd;
    // With no ORDER BY in the query, the output is never marked interesting.
    if (outputOrder.size() == 0)
    {
      isInteresting = false;
    }
    else
    {
      isInteresting = interestingOrder(inputProp.order, algoritmo);
    }
    costo = inputProp.costo;
    Vector attPrj = new Vector(0, 1);
    for (int i = 0; i < projection.size(); i++)
    {
      String attrP = ( (IdeExp) projection.elementAt(i)).name;
      attPrj.addElement(attrP);
    }
    Vector tabelleFrom = algoritmo.opt.query.seqTab;
    // Order entries are kept from the front while the attribute appears in the projection, as a
    // bare name, in thirdAndFirst form or as correlation.attribute. The first missing one stops
    // the scan: input order (a,b) with projection [b] keeps nothing.
    for (int y = 0; y < inputProp.order.size(); y++)
    {
      StringTris attrOrd = (StringTris) inputProp.order.elementAt(y);
      String varCor = "";
      // The correlation name is found by matching the entry's relation against FROM entries. With
      // no match it stays "", so the third test looks for "." plus the attribute.
      for (int t = 0; t < tabelleFrom.size(); t++)
      {
        StringPair tabella = (StringPair) tabelleFrom.elementAt(t);
        if (attrOrd.third().equals(tabella.first()))
        {
          varCor = tabella.second();
          break;
        }
      }
      if (attPrj.contains(attrOrd.first()) || attPrj.contains(attrOrd.thirdAndFirst())
          || attPrj.contains(varCor + "." + attrOrd.first()))
        order.addElement(attrOrd);
      else
        break;
    }

    // The surviving prefix is then passed through OptUtility.changeOrder with this algorithm.
    order = OptUtility.changeOrder(order, algoritmo);
    index = inputProp.index;
    // For SELECT * every input attribute is kept, and the return skips the projection-list branch
    // below.
    if (algoritmo.opt.query.star)
    {
      for (int i = 0; i < inputProp.attributi.size(); i++)
        attributi.addElement(inputProp.attributi.elementAt(i));
      return;
    }

    // Otherwise attributes are the projected names only, with null correlation and relation.
    for (int i = 0; i < projection.size(); i++)
    {
      String attr = ( (IdeExp) projection.elementAt(i)).name;
      attributi.addElement(new StringTris(attr, null, null));
    }
  }

  /**
   * An ORDER BY node charges sorting only when toSort is set. Its order is the ORDER BY list
   * either way.
   */
  public PhysicProp(OrderByAlgo algoritmo)throws Exception
  {
    PhysicProp inputProp = algoritmo.input().phyProps();
    Vector restriction = algoritmo.opt.query.prjAttrs;
    isInteresting = false;
    if (!algoritmo.toSort)
    {
      costo = inputProp.costo;
    }
    else
    {
      double costOrdMat = 0;
      double lenght = algoritmo.logicProps().lReg();
      int nPag = 0;
      // The page estimate reuses a table scan's cost when the scan is the input or sits directly
      // under a projection input. Otherwise it uses row length times tuples over 486.
      if (algoritmo.input() instanceof TableScanAlgo)
        nPag = (int) inputProp.costo;
      else if ( (algoritmo.input() instanceof PrjAlgo) &&
               (algoritmo.input().input() instanceof TableScanAlgo))
        nPag = (int) algoritmo.input().input().phyProps().costo;
      else
        nPag = (int) Math.ceil( (double) lenght *
                               algoritmo.input().logicProps().numTuples() / 486);
      // As in SortAlgo, only inputs of more than 20 pages add two passes: 30 pages add 60.
      if (nPag > 20)
      {
        costOrdMat = 2 * nPag;
      }
      else
      {
        costOrdMat = 0;
      }
      costo = inputProp.costo + costOrdMat;
    }
    if (costo < 0) Errors.execError("Cost out of Bounds");

    OrderByOp nodoLogico = (OrderByOp) algoritmo.logicNode();
    Vector attrOrder = nodoLogico.attrOrd;

    // Each ORDER BY attribute is tagged with the relation found for it in rifTable.
    for (int y = 0; y < attrOrder.size(); y++)
    {
      String attr = ( (StringPair) attrOrder.elementAt(y)).first();
      String tab = (String) algoritmo.opt.query.rifTable.get(attr);

      StringTris ST = new StringTris(attr,
                                     ( (StringPair) attrOrder.elementAt(y)).
                                     second(), tab);
      order.addElement(ST);
    }
    index = inputProp.index;
    for (int i = 0; i < inputProp.attributi.size(); i++)
    {
      attributi.addElement(inputProp.attributi.elementAt(i));
    }
  }

  /**
   * Duplicate removal adds no cost here and passes order, index and attributes through.
   * isInteresting stays false.
   */
  public PhysicProp(DistinctAlgo algoritmo)throws Exception
  {
    PhysicProp inputProp = algoritmo.input().phyProps();
    Vector restriction = algoritmo.opt.query.prjAttrs;
    costo = inputProp.costo;

    for (int y = 0; y < inputProp.order.size(); y++)
    {
      order.addElement( (StringTris) inputProp.order.elementAt(y));
    }
    index = inputProp.index;
    for (int i = 0; i < inputProp.attributi.size(); i++)
    {
      attributi.addElement(inputProp.attributi.elementAt(i));
    }
  }

  public int hashCode()
  {
    // Hashes the text of order only, matching isEqualTo, so cost, index and flag do not affect the
    // hash.
    return order.toString().hashCode();
  }

  /**
   * Returns true when any order attribute is a join attribute still relevant to algo's tables, or
   * when order satisfies the query's ORDER BY.
   */
  private boolean interestingOrder(Vector order, Algorithm algo)throws Exception
  {
    boolean result = false;
    // The query condition is first narrowed to the FROM tables. The result is then passed to
    // eliminateCondition with this algorithm's own tables, and its attributes are scanned for join
    // attributes.
    Expression condition = algo.opt.query.condition.selectCondition( ( (Algorithm)
        algo).opt.query.seqTab, ( (Algorithm) algo).opt.query.rifTable);
    Expression complCondition = condition.eliminateCondition(algo.logicProps().
        tables, algo.opt.query.rifTable);
    Vector attrCondition = complCondition.selectAttributes();
    Vector joinAttributes = Misc.findJoinAttr(attrCondition, algo.logicProps().
                                              tables, algo.opt.query.rifTable);
    if (joinAttributes.size() > 0)
    {
      Vector ordAttributes = new Vector();
      // Join attributes are wrapped with Misc.quotedString before being matched against order
      // attribute names through Misc.contains.
      for (int i = 0; i < joinAttributes.size(); i++)
        ordAttributes.addElement(Misc.quotedString( (String) joinAttributes.
            elementAt(i)));

      for (int i = 0; i < order.size(); i++)
      {
        String attr = ( (StringTris) order.elementAt(i)).first();
        if (Misc.contains(ordAttributes, attr))
        {
          result = true;
        }
      }
    }
    // An empty ORDER BY skips the Misc.isOrdered test, so only the join test can set the result.
    if ((algo.opt.query.attrOrd.size() > 0) &&
        Misc.isOrdered(algo.opt.query.attrOrd, order, algo.opt.query.rifTable))
    {
      result = true;
    }
    return result;
  }

  public boolean isInteresting()
  {
    return isInteresting;
  }

  /**
   * Two properties match when their orders have the same size and the same text. The size check
   * returns early before the strings are built.
   */
  public boolean isEqualTo(PhysicProp pp)
  {
    if (order.size() != pp.order.size())
      return false;
    if (!order.toString().equals(pp.order.toString()))
      return false;
    return true;
  }

  public String toString()
  {
    return ("PhysicProp: costo=" + costo + " Ordine=" + order + " indice=" +
            index + " Int." + isInteresting);
  }

/**
 * pagTableScanAlg -> PageTableScanAlgo - Scansione delle pagine della tabella
 */
  public PhysicProp(PageTableScanAlgo algoritmo)throws Exception
  {
    isInteresting = false;

    String relationName = ((LeafOp) algoritmo.logicNode()).relation().first();
    costo = GC_SYSTABLE.getNPag(relationName);
    order = GC_SYSTABLE.getClusteredIndex(relationName,relationName);
    if (!algoritmo.mod.equals("f"))
    {
      order = Misc.change(order);
    }

    String varCor = ((LeafOp) algoritmo.logicNode()).relation().second();

    Vector attrN = GC_SYSCOLS.getAttrRel(relationName); // gets attributes of relation relationName

    for (int i = 0; i < attrN.size(); i++)
    {
      attributi.addElement(new StringTris( (String) attrN.elementAt(i),
                                          varCor,
                                          relationName));
    }
  }

  /**
   * Grouping keeps the input cost, order and index. Its output attributes are the group attributes
   * followed by the aggregate names, all with null correlation and relation.
   */
  public PhysicProp(GroupByAlgo algoritmo)throws Exception
  {
    PhysicProp inputProp = algoritmo.input().phyProps();
    Vector restriction = algoritmo.opt.query.prjAttrs;
    costo = inputProp.costo;

    for (int y = 0; y < inputProp.order.size(); y++)
    {
      order.addElement( (StringTris) inputProp.order.elementAt(y));
    }
    index = inputProp.index;
    for (int i = 0; i < algoritmo.attrGroup.size(); i++)
    {
      String attr = ( (StringPair) algoritmo.attrGroup.elementAt(i)).first();
      attributi.addElement(new StringTris(attr, null, null));
    }
    for (int i = 0; i < algoritmo.aggregFun.size(); i++)
    {
      String attr = ( (IdeExp) algoritmo.aggregFun.elementAt(i)).name;
      attributi.addElement(new StringTris(attr, null, null));
    }
  }

  /**
   * A view node is always marked interesting. Its cost is the plan's cost plus two passes over the
   * view's pages.
   */
  public PhysicProp(ViewAlgo algoritmo)throws Exception
  {
    isInteresting = true;
    int lenght = 0;
    String vista = ( (ViewOp) algoritmo.logicNode()).relation().first();
    Vector tipiAttrVista = GC_SYSCOLS.getTypeRel(vista);
    for (int x = 0; x < tipiAttrVista.size(); x++)
    {
      Type tipo = (Type) tipiAttrVista.elementAt(x);
      lenght += tipo.size();
    }
    Algorithm pianoVista = algoritmo.input();
    double eReg = 0;
    // The view size uses the set operator's numTuples when it is UNION, UNION ALL, INTERSECT or
    // EXCEPT, otherwise the input node's tuple count.
    if (pianoVista instanceof UnionAlgo)
    {
      eReg = ((UnionAlgo) pianoVista).numTuples;
    }
    else
    if (pianoVista instanceof UnionAllAlgo)
    {
      eReg = ((UnionAllAlgo) pianoVista).numTuples;
    }
    else
    if (pianoVista instanceof IntersectAlgo)
    {
      eReg = ((IntersectAlgo) pianoVista).numTuples;
    }
    else
    if (pianoVista instanceof ExceptAlgo)
    {
      eReg = ((ExceptAlgo) pianoVista).numTuples;
    }
    else
      eReg = algoritmo.input().logicNode().logicProps().numTuples();

    // Pages are row length times tuples over 486, rounded up. With input cost 30 and 4 pages, the
    // cost is 38.
    int nPag = (int) Math.ceil( (double) lenght *
                               eReg / 486);
    costo = algoritmo.input().phyProps().costo + 2 * nPag;
    for (int i = 0; i < algoritmo.input().phyProps().order.size(); i++)
    {
      // Input order entries are re-tagged with the view name as relation, so later matching sees
      // the view rather than its base tables.
      StringTris newOrdEl = new StringTris( ( (
          StringTris) algoritmo.input().phyProps().order.elementAt(i)).first(),
                                           ( (
          StringTris) algoritmo.input().phyProps().order.elementAt(i)).
                                           second(),
                                           vista);
      order.addElement(newOrdEl);
    }

    String varCor = ( (ViewOp) algoritmo.logicNode()).relation().second();

    // Attributes are the view's catalog columns, tagged with the view's correlation name.
    Vector attrN = GC_SYSCOLS.getAttrRel(vista); // gets attributes of view vista

    for (int i = 0; i < attrN.size(); i++)
    {
      attributi.addElement(new StringTris( (String) attrN.elementAt(i),
                                          varCor,
                                          vista));
    }
  }

//UNION:
  public PhysicProp(UnionAlgo algoritmo)throws Exception
  {
    PhysicProp inputPropEst = algoritmo.leftInput().phyProps();
    PhysicProp inputPropInt = algoritmo.rightInput().phyProps();

    // Set operators add both inputs' costs and expose only the left input's attributes.
    costo = inputPropEst.costo + inputPropInt.costo;

    // The left input's order Vector is assigned by reference rather than copied, so changes to
    // either list appear in both.
    order = inputPropEst.order; //Quello a sinistra
    for (int i = 0; i < inputPropEst.attributi.size(); i++)
    {
      attributi.addElement(inputPropEst.attributi.elementAt(i)); //Quello a sinistra
    }
  }

//UNION ALL:
  public PhysicProp(UnionAllAlgo algoritmo)throws Exception
  {
    PhysicProp inputPropEst = algoritmo.leftInput().phyProps();
    PhysicProp inputPropInt = algoritmo.rightInput().phyProps();

    // Cost is the sum of both inputs, and attributes come from the left input only.
    costo = inputPropEst.costo + inputPropInt.costo;
//order: empty
    for (int i = 0; i < inputPropEst.attributi.size(); i++)
    {
      attributi.addElement(inputPropEst.attributi.elementAt(i)); //Quello a sinistra
    }
  }

//EXCEPT:
  public PhysicProp(ExceptAlgo algoritmo)throws Exception
  {
    PhysicProp inputPropEst = algoritmo.leftInput().phyProps();
    PhysicProp inputPropInt = algoritmo.rightInput().phyProps();

    // The left input's order Vector is shared by reference, and cost is the sum of both inputs.
    costo = inputPropEst.costo + inputPropInt.costo;
    order = inputPropEst.order; //Quello a sinistra
    for (int i = 0; i < inputPropEst.attributi.size(); i++)
    {
      attributi.addElement(inputPropEst.attributi.elementAt(i)); //Quello a sinistra
    }
  }

//INTERSECT:
  public PhysicProp(IntersectAlgo algoritmo)throws Exception
  {
    PhysicProp inputPropEst = algoritmo.leftInput().phyProps();
    PhysicProp inputPropInt = algoritmo.rightInput().phyProps();

    // The left input's order Vector is shared by reference, and cost is the sum of both inputs.
    costo = inputPropEst.costo + inputPropInt.costo;
    order = inputPropEst.order; //Quello a sinistra
    for (int i = 0; i < inputPropEst.attributi.size(); i++)
    {
      attributi.addElement(inputPropEst.attributi.elementAt(i)); //Quello a sinistra
    }
  }

  /**
   * Orders a set-operator result by attrOrd. The ordering cost is six times the result's pages.
   */
  public PhysicProp(OrderBySetAlgo algoritmo)throws Exception
  {
    PhysicProp inputProp = algoritmo.input().phyProps();

    Vector attrOrd = algoritmo.attrOrd;

    for (int i = 0; i < attrOrd.size(); i++)
    {
      // Entries are added as the StringPair values held in attrOrd.
      order.addElement( (StringPair) attrOrd.elementAt(i));
    }

    int nPag = (int) Math.ceil( (double) algoritmo.lenght *
                               algoritmo.numTuples / 486);
    // At least one page is charged, so an empty result still costs 6 beyond its input. 100 bytes
    // times 1000 tuples give 206 pages and 1236.
    nPag = nPag == 0 ? 1 : nPag;
    double costOrdMat = 2 * nPag + 4 * nPag;
    costo = inputProp.costo + costOrdMat;
    for (int i = 0; i < inputProp.attributi.size(); i++)
    {
      attributi.addElement(inputProp.attributi.elementAt(i));
    }
  }

  /**
   * An index-only filter reads only index leaves, ceil(leaves times selectivity), whether or not
   * the index is clustered.
   */
  public PhysicProp(IndexOnlyFilterAlgo algoritmo)throws Exception
  {
    isInteresting = false;
    index = algoritmo.index;
    double selectivity = algoritmo.condition.
        selectivity(algoritmo.opt.query.rifTable);

    String relationName = GC_SYSINDEXS.getTabName(index);
    double CI = 0;

    CI = Math.ceil( (GC_SYSINDEXS.getNLeaf(index)) * selectivity); //Cluster=Non-cluster
    costo = CI;
    if (costo < 0)Errors.execError("Cost out of Bounds");

    Vector indexAttr = GC_SYSKEYS.getColNameOrder(index, relationName); // gets attributes of index
    order = algoritmo.mod.equals("f") ? indexAttr : Misc.change(indexAttr);
    // Order is the index key columns, adjusted by mod and then by OptUtility.changeOrder.
    order = OptUtility.changeOrder(order, algoritmo);
/*****************************************************************************/
// se in questa indice filter now ho gli indici anche su attributi non in select
  // order e' vuoto
    if (algoritmo.project)
    {
      Vector newOrd = new Vector(0, 1);
      // Keeps order entries while each matches the projected attribute at the same position, and
      // any mismatch empties the result. Entries beyond the projection's length are skipped: order
      // (a,b,c) with projection [a,b] gives (a,b), and with projection [b] gives nothing.
      for (int i = 0; i < order.size(); i++)
      {
        String attrO = ( (StringTris) order.elementAt(i)).first();
        if (i < algoritmo.onlyAttrProject.size())
        {
          if (attrO.equals(algoritmo.onlyAttrProject.elementAt(i)))
            newOrd.addElement(order.elementAt(i));
          else
          {
            newOrd = new Vector(0, 1); //empty
            break;
          }
        }
      }
      order = newOrd;
    }
/*****************************************************************************/
   String varCor = algoritmo.theRelation.second();
    // Output attributes are only the projected ones, tagged with the relation's correlation name
    // and the index's table.
    for (int i = 0; i < algoritmo.onlyAttrProject.size(); i++)
    {
      attributi.addElement(new StringTris( (String)
                                          algoritmo.onlyAttrProject.elementAt(i),
                                          varCor, relationName));
    }
  }
}
