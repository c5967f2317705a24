/*
 * Turns a leaf relation into index-scan candidates, one or two for each catalog index on that
 * relation. Each candidate fixes an index name, a direction mod ("f" or "b") and the index's
 * ordered columns. Candidates are clones whose fields applyAlg fills in. A chosen candidate
 * supplies index and mod to PhyOp_IndexScan and to the text and tree views.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import java.util.Vector;

import operatori.LeafOp;
import operatori.Operator;

import opt.SearchStrategy;

import phrase.NullConst;

import meldaLio.LTree;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_IndexScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class IndexScanAlgo extends Algorithm
{

  /**
   * "f" scans forward; any other value makes the views print "backwards".
   */
  public String mod;
  public String index;
  public Vector indexAttr;

  public IndexScanAlgo(SearchStrategy opt)
  {
    this.opt = opt;
  }

  public PhysicProp makePhysicProp() throws Exception
  {
    return new PhysicProp(this);
  }

  /**
   * Returns no candidates when the condition is a NullConst and the query has no ORDER BY
   * attributes. Otherwise each index yields a scan in the direction of its first column's
   * criterion. With ORDER BY attributes it also yields a second scan in the opposite direction.
   */
  public Vector applyAlg(Operator logic, Algorithm[] inputs) throws Exception
  {
    Vector algos = new Vector(0, 1);
    String relationName = ( (LeafOp) logic).relation().first();
    Vector tabs = new Vector(0, 1);
    tabs.addElement( ( (LeafOp) logic).relation());

    if (opt.query.condition instanceof NullConst && opt.query.attrOrd.size() == 0)
    {
      return algos;
    }
    Vector indexs = GC_SYSINDEXS.getAllIndexs(relationName);
    for (int i = 0; i < indexs.size(); i++)
    {
      String index = (String) indexs.elementAt(i);
      // The local index and indexAttr shadow the fields, which are set on each clone. An index
      // with no columns makes elementAt(0) throw.
      Vector indexAttr = GC_SYSKEYS.getColNameOrder(index,
          relationName);
      IndexScanAlgo newIndexScan = (IndexScanAlgo) clone();
      String crit = ( (StringPair) indexAttr.elementAt(0)).second();
      if ("asc".equals(crit))
      {
        newIndexScan.mod = "f";
        newIndexScan.indexAttr = indexAttr;
      }
      else
      {
        newIndexScan.mod = "b";
        newIndexScan.indexAttr = indexAttr;
        indexAttr = meldaLio.Misc.change(indexAttr);
      }
      newIndexScan.index = index;
      algos.addElement(newIndexScan);

      // Whatever the criterion, the first candidate keeps the column vector as read from the
      // catalog and this second one gets Misc.change of it.
      if (opt.query.attrOrd.size() > 0)
      {
        newIndexScan = (IndexScanAlgo) clone();

        if ("asc".equals(crit))
        {
          newIndexScan.mod = "b";
          indexAttr = meldaLio.Misc.change(indexAttr);
          newIndexScan.indexAttr = indexAttr;
        }
        else
        {
          newIndexScan.mod = "f";
          newIndexScan.indexAttr = indexAttr;
        }
        newIndexScan.index = index;
        algos.addElement(newIndexScan);
      }
    }
    return algos;
  }

  /**
   * Copies mod and the same indexAttr vector reference but not index, which applyAlg sets
   * afterwards; sdeb0 prints nothing for a null index.
   */
  public Object clone()
  {
    IndexScanAlgo newIndexScan = new IndexScanAlgo(opt);
    newIndexScan.mod = this.mod;
    newIndexScan.indexAttr = this.indexAttr;
    return newIndexScan;
  }

  public String toString()
  {
    if (phyProps() != null)
    {
      return "IndexScan " + mod + " " + phyProps().costo;
    }
    else
    {
      return "IndexScan " + 0;
    }
  }

  public String sdeb0()
  {
    return "IndexFilterAlgo" + ( (index != null) ? index : "");
  }

  /**
   * Takes the output writer from params position 0 and scans the first table of the logical
   * properties with the chosen index and direction.
   */
  public PhysicalOperator generatePhysicalOperatorTree(Vector params) throws
      DeadlockException
  {
    MyPrintWriter output = (MyPrintWriter) params.elementAt(0);
    StringPair SP = (StringPair) logicProps().tables.elementAt(0);
    return new PhyOp_IndexScan(SP, index, mod, output);
  }

  public String toWindow(int dist)
  {

    String testoOut = "";
    StringBuffer SB = new StringBuffer();
    for (int x = 0; x < dist; x++)
    {
      SB.append(" ");
    }
    String spazi = SB.toString();

    StringPair SP = (StringPair) logicProps().tables.elementAt(0);
    testoOut += "\n" + spazi + "IndexScan(";
    testoOut += "\n" + spazi + "          " + SP;
    Vector newOrder = new Vector();
    for (int x = 0; x < phyProps().order.size(); x++)
    {
      newOrder.addElement( ( (StringTris) phyProps().order.elementAt(x)).first());
    }

    testoOut += "\n" + spazi + "          " + index;
    if (!mod.equals("f"))
    {
      testoOut += "\n" + spazi + "          backwards";
    }
    testoOut += "\n" + spazi + "         )";

    return testoOut;
  }

  /**
   * Lists each attribute of the physical properties with its catalog type. The name is prefixed by
   * the table's second component when that is not null, so alias e and attribute nome give
   * "e.nome" followed by its type.
   */
  public String ResultType()
  {
    String testoOut = "";
    String Attributo = "";
    String AttributoVar = "";
    String TipoAttributo = "";

    StringPair SP = (StringPair)
        logicProps().tables.
        elementAt(0);

    System.out.println("\n===INDEXScan Algo ResultType() phyProps().attributi  " +
                       phyProps().attributi);
    for (int i = 0; i < phyProps().attributi.size(); i++)
    {
      Attributo = ( (StringTris) phyProps().attributi.
                       elementAt(i)).first();
      if (SP.second() != null)
      {
        AttributoVar = SP.second() + "." + Attributo;
      }
      else
      {
        AttributoVar = Attributo;
      }

      try
      {
        TipoAttributo = GC_SYSCOLS.getType(Attributo, SP.first()).toString();
      }
      catch (Exception e)
      {}
      if (i == 0)
      {
        testoOut += AttributoVar + " " + TipoAttributo;
      }
      else
      {
        testoOut += ", " + AttributoVar + " " + TipoAttributo;
      }
    }

    return testoOut;
  }

  /**
   * Builds a leaf display node with table, index, result type, direction, order, cardinality and
   * cost; mod must already be set, since equals is called on it.
   */
  public LTree toDisplay()
  {
    String testoOut = "";
    LTree nodo = null;

    StringPair SP = (StringPair)
        logicProps().tables.elementAt(0);
    testoOut += "Operator    : IndexScan";
    testoOut += "\nTable       : " + SP;
    testoOut += "\nIndex       : " + index;
    testoOut += "\nResult Type : {{(" + ResultType() + ")}}";

    if (!mod.equals("f"))
    {
      testoOut += "\nScan mode   : backwards";
    }

    testoOut += "\nOrder       : ";
    if (phyProps().order.size() != 0)
    {
      for (int i = 0; i < phyProps().order.size(); i++)
      {
        testoOut += (i == 0) ?
            ( ( ( (StringTris) phyProps().order.elementAt(i)).first()) + " " +
             ( ( (StringTris) phyProps().order.elementAt(i)).second())) :
            ( ", " + ( ( (StringTris) phyProps().order.elementAt(i)).first()) +
             " " + ( ( (StringTris) phyProps().order.elementAt(i)).second()));
      }
    }
    else
    {
      testoOut += "none";
    }
    testoOut += "\nCardinality : " + ( (int) logicProps().numTuples()) +
        " Records";
    testoOut += "\nCost        : " + ( (int) phyProps().costo) +
        " Logical Reads";
    nodo = new LTree("IndexScan", testoOut);
    return nodo;
  }

}
