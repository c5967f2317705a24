/*
 * Plans a group-by step in the optimizer's search. It records the query's grouping attributes and
 * aggregate functions. propsRequired decides whether the input must arrive sorted on the grouping
 * attributes, and appliable accepts or rejects candidate input plans by that decision. The boolean
 * toSortInput is the state the two share, so appliable reflects a sort requirement only after
 * propsRequired has run on the same instance. For a chosen plan it emits a PhyOp_Group over the
 * input's physical tree and renders text and tree views, including a result schema built from
 * catalog column types.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.util.Hashtable;
import java.util.Vector;

import operatori.Operator;

import opt.OptUtility;
import opt.OptimizerOptions;
import opt.QueryInfo;
import opt.SearchStrategy;

import phrase.AndExp;
import phrase.AvgDistinctFunction;
import phrase.AvgFunction;
import phrase.CountDistinctFunction;
import phrase.CountFunction;
import phrase.CountStarFunction;
import phrase.EqExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NotExp;
import phrase.OrExp;
import phrase.SumDistinctFunction;
import phrase.SumFunction;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_Group;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class GroupByAlgo extends UnaryAlgorithm
{

  /**
   * The constructor assigns the query's own aggregate-function vector here rather than a copy, so
   * changes made through either reference are seen by both.
   */
  public Vector aggregFun = new Vector(0, 1);
  /**
   * This algorithm's own copy of the query's grouping entries, as StringPair values whose first
   * component is the attribute name.
   */
  public Vector attrGroup = new Vector(0, 1);
  /**
   * Grouping attribute names, then the attributes read by each aggregate function, each passed
   * through Misc.quotedString and merged with VectorUtility.setUnion.
   */
  public Vector attrGroupAggregFun = new Vector(0, 1);
  /**
   * Starts true and is cleared by propsRequired when no input ordering is demanded, after which
   * appliable accepts any plan; a clone starts again at true.
   */
  private boolean toSortInput = true;


  public GroupByAlgo(Vector[] rafforzatori, SearchStrategy opt)
  {
    this.opt = opt;
    enforcers = rafforzatori;
    aggregFun = opt.query.aggregFun;
    for (int i = 0; i < opt.query.attrGroup.size(); i++)
    {
      attrGroup.addElement(opt.query.attrGroup.elementAt(i));
    }
    for (int i = 0; i < attrGroup.size(); i++)
    {
      String attr = ( (meldaLio.StringPair) attrGroup.elementAt(i)).first();
      attrGroupAggregFun.addElement(meldaLio.Misc.quotedString(attr));
    }
    // Each aggregate function is cast to IdeExp to read the attributes it uses; these are quoted
    // and merged into attrGroupAggregFun after the grouping names.
    for (int i = 0; i < aggregFun.size(); i++)
    {
      Vector attrs = ( (IdeExp) aggregFun.elementAt(i)).getAttribute();
      Vector attrsSenzaDot = new Vector(0, 1);
      for (int j = 0; j < attrs.size(); j++)
      {
        attrsSenzaDot.addElement(meldaLio.Misc.quotedString( (String)
            attrs.elementAt(j)));
      }
      attrGroupAggregFun =
          meldaLio.VectorUtility.setUnion(attrGroupAggregFun, attrsSenzaDot);
    }
  }

  public PhysicProp makePhysicProp() throws Exception
  {
    return new PhysicProp(this);
  }

  /**
   * Clones every enforcer algorithm in each enforcer vector and builds a new instance on the same
   * search strategy; the constructor rereads the query, so toSortInput is reset rather than
   * copied.
   */
  public Object clone()
  {
    Vector[] raff = new Vector[enforcers.length];
    for (int i = 0; i < enforcers.length; i++)
    {
      raff[i] = new Vector(0, 1);
      for (int j = 0; j < enforcers[i].size(); j++)
      {
        raff[i].addElement( ( (Algorithm) enforcers[i].elementAt(j)).clone());
      }
    }
    GroupByAlgo newGroupBy = new GroupByAlgo(raff, opt);
    return newGroupBy;
  }

  public String toString()
  {
    if (phyProps() != null && figli.length > 0)
    {
      return "GroupByAlgo " + aggregFun + attrGroup + phyProps().costo + " {" +
          input() + "}";
    }
    else
    {
      return "GroupByAlgo " + 0;
    }
  }

  public String sdeb0()
  {
    return "GroupByAlgo";
  }

  /**
   * Takes the output writer from position 0 of params and reduces each grouping entry to its
   * attribute name, dropping the second component. The input's physical tree is built first and
   * then wrapped in a PhyOp_Group.
   */
  public PhysicalOperator generatePhysicalOperatorTree(Vector params)
      throws DeadlockException
  {
    MyPrintWriter output = (MyPrintWriter) params.elementAt(0);
    Vector newAttrGroup = new Vector(0, 1);
    for (int i = 0; i < attrGroup.size(); i++)
    {
      newAttrGroup.addElement( ( (StringPair) attrGroup.elementAt(i)).first());
    }
    return new PhyOp_Group(input().generatePhysicalOperatorTree(params),
                           aggregFun, newAttrGroup, output);
  }

  /**
   * The wanted order is the grouping list, each entry as (attribute, criterion from the query
   * pair, table looked up in the input's rifTable).
   */
  public PhysicProp propsRequired(Operator logic, Algorithm[] inputs, int index) throws
      DeadlockException
  {

    PhysicProp prop = new PhysicProp();
    for (int i = 0; i < opt.query.attrGroup.size(); i++)
    {
      String attr = ( (StringPair) opt.query.attrGroup.elementAt(i)).first();
      String crit = ( (StringPair) opt.query.attrGroup.elementAt(i)).second();
      String tab = (String) inputs[0].opt.query.rifTable.get(attr);
      StringTris ST = new StringTris(attr, crit, tab);
      prop.order.addElement(ST);
    }

    // A sort is wanted only when the input's current order does not already satisfy that order and
    // sortForGby is on; with no grouping attributes there is nothing to sort on, so null is
    // returned and toSortInput is cleared.
    if (!Misc.isOrdered(prop.order, inputs[0].phyProps().order,
                        inputs[0].opt.query.rifTable)
        && opt.query.sortForGby)
    {

      if (opt.query.attrGroup.size() > 0)
      {
        return prop;
      }
      else
      {
        toSortInput = false;
        return null;
      }
    }
    else
    {

      // Either the input order already fits or sorting for group-by is off: an empty property set
      // is returned and toSortInput is cleared.
      toSortInput = false;
      return new PhysicProp();
    }

  }

  /**
   * Indents by dist spaces and nests the input 8 further, then writes a brace list of grouping
   * attributes followed by aggregate functions; grouping a,b with one function f gives {a,b,f},
   * and no grouping gives {f}.
   */
  public String toWindow(int dist)
  {

    String testoOut = "";
    StringBuffer SB = new StringBuffer();
    for (int x = 0; x < dist; x++)
    {
      SB.append(" ");
    }
    String spazi = SB.toString();
    testoOut += "\n" + spazi + "GroupBy(";
    testoOut += input().toWindow(dist + 8);
    String stringa = "";
    for (int i = 0; i < attrGroup.size(); i++)
    {
      if (i != 0)
      {
        stringa += ",";
      }
      stringa += ( (StringPair) attrGroup.elementAt(i)).first();
    }

    for (int i = 0; i < aggregFun.size(); i++)
    {
      // The first function gets a leading comma only when grouping names precede it.
      if (i == 0)
      {
        if (attrGroup.size() > 0)
        {
          stringa += ",";
        }
      }
      else
      {
        stringa += ",";
      }
      stringa += aggregFun.elementAt(i);

    }
    testoOut += "\n" + spazi + "        {" + stringa + "}";
    testoOut += "\n" + spazi + "       )";
    return testoOut;
  }

  /**
   * Returns false at once when sortForGby is off. It returns true when the query reads one table
   * that is not a view, has a primary key, and lists every key attribute among the grouping
   * attributes; one missing key attribute sets trovato and stops the check.
   */
  private boolean sortInutile(Operator alberoLogico) throws DeadlockException
  {

    boolean esito = false;
    boolean esitoMio = false;
    QueryInfo query = alberoLogico.opt.query;
    Expression condizione = query.condition;
    if (!query.sortForGby)
    {
      return esito;
    }

    if (query.seqTab.size() == 1 &&
        ! (GC_SYSTABLE.isView( ( (StringPair) query.seqTab.elementAt(0)).first())))
    {
      Vector attributiChiave = GC_SYSKEYS.getAttrPrimaryKey( ( (StringPair)
          query.seqTab.elementAt(0)).first());
      if (attributiChiave.size() > 0)
      {
        boolean trovato = false;
        Vector attrGro = new Vector(0, 1);
        for (int i = 0; i < query.attrGroup.size(); i++)
        {
          attrGro.addElement( ( (StringPair) query.attrGroup.elementAt(i)).first());
        }
        for (int i = 0; i < attributiChiave.size(); i++)
        {
          if (!meldaLio.Misc.contains(attrGro, (String) attributiChiave.elementAt(i)))
          {
            trovato = true;
            break;
          }
        }
        if (!trovato)
        {
          return true;
        }
      }
    }

    // Only for AND, OR, NOT or equality conditions. Binding entries picked by the test on their
    // second component are moved from tabella to tabellaLegami, and the result is true only if
    // OptUtility.legatoMia accepts every grouping attribute; with no grouping attributes it is
    // true.
    if (condizione instanceof AndExp || condizione instanceof OrExp ||
        condizione instanceof NotExp || condizione instanceof EqExp)
    {
      Vector tabella = condizione.getTabellaLegami();

      if (tabella != null)
      {
        Vector tabellaLegami = new Vector(0, 1);
        StringPair elemento;
        for (int i = 0; i < tabella.size(); i++)
        {
          elemento = (StringPair) tabella.elementAt(i);
          if (elemento.second() == "")
          {
            tabellaLegami.addElement(elemento);
          }
        }
        for (int i = 0; i < tabellaLegami.size(); i++)
        {
          tabella.removeElement(tabellaLegami.elementAt(i));
        }
        boolean tuttiLegatiMio = true;
        for (int i = 0; i < query.attrGroup.size(); i++)
        {
          String attributo = ( (StringPair) query.attrGroup.elementAt(i)).
              first();
          if (!OptUtility.legatoMia(attributo, tabellaLegami, tabella))
          {
            tuttiLegatiMio = false;
            break;
          }
        }
        if (tuttiLegatiMio)
        {
          esitoMio = true;
        }
      }
      return esitoMio;
    }
    return esitoMio;
  }

  /**
   * Builds "name type, name type, ..." over phyProps().attributi, taking grouping columns to come
   * first and aggregate results after them. Example: two grouping columns and one COUNT give
   * entries 0 and 1 from tipiAttr and entry 2 as "integer" from tipiAttrFunAggr at index 2 - 2 =
   * 0.
   */
  public String ResultType()
  {

    if (OptimizerOptions.DEBUG)
    {
      System.out.println(
          "\n===GBGBGBGB  GroupByAlgo ResultType INIZIO ");
    }
    String testoOut = "";
    String stringa = "";
    String AttributoResult = "";
    String testoOutMio = "";

    String Attributo = "";
    String AttributoVar = "";
    String TipoAttributo = "";
    Hashtable table = opt.query.rifTable;

    Vector AggrFun = opt.query.aggregFun;
    Vector AttrGBY = opt.query.attrGroup;

    Vector<String> attrGroupOnly = new Vector<String>(0, 1);

    for (int i = 0; i < attrGroup.size(); i++)
    {
      attrGroupOnly.addElement( ( (StringPair) attrGroup.elementAt(i)).first());
    }

    // Splits the grouping names around the dot; the suffixes replace attrGroupOnly and are the
    // keys used on rifTable.
    Vector<String> attrGroupOnlyPrefix = meldaLio.Misc.
        vectorPrefixFromStringWithDot(attrGroupOnly);
    attrGroupOnly = meldaLio.Misc.vectorSuffixFromStringWithDot(attrGroupOnly);

    Vector tipiAttr = new Vector(0, 1);
    String tabella;
    String attrOfattrGroupOnly;
    String prefissoAttrGBY;

    for (int i = 0; i < attrGroupOnly.size(); i++)
    {

      tabella = ( (String) table.get(attrGroupOnly.elementAt(i)));
      attrOfattrGroupOnly = (String) attrGroupOnly.elementAt(i);
      prefissoAttrGBY = meldaLio.Misc.prefix( (String)
                                               attrGroupOnlyPrefix.
                                               elementAt(i));

      // With no rifTable entry for the suffix, the table is the seqTab entry whose second
      // component equals the prefix of the grouping attribute.
      if (tabella == null)
      {
        for (int z = 0; z < opt.query.seqTab.size(); z++)
        {
          if ( ( (StringPair) opt.query.seqTab.elementAt(z)).second().
              equals(prefissoAttrGBY))
          {
            tabella = ( (StringPair) opt.query.seqTab.elementAt(z)).first();
            break;
          }
        }

      }

      try
      {
        tipiAttr.addElement(GC_SYSCOLS.
                            getType(attrGroupOnly.elementAt(i), tabella).toString());
      }
      catch (Exception e)
      {
      }

    }

    String TipoAttrFunAgg = "";
    Vector<String> tipiAttrFunAggr = new Vector<String>(0, 1);

    for (int i = 0; i < AggrFun.size(); i++)
    {
      TipoAttrFunAgg = "";

      // Count, sum and average variants, distinct or not, are typed "integer". Any other function
      // takes the catalog type of its first attribute, with the table found in rifTable by the
      // full name and the column reduced to its suffix.
      if ( (AggrFun.elementAt(i) instanceof CountStarFunction) ||
          (AggrFun.elementAt(i) instanceof CountFunction) ||
          (AggrFun.elementAt(i) instanceof CountDistinctFunction) ||
          (AggrFun.elementAt(i) instanceof SumFunction) ||
          (AggrFun.elementAt(i) instanceof SumDistinctFunction) ||
          (AggrFun.elementAt(i) instanceof AvgFunction) ||
          (AggrFun.elementAt(i) instanceof AvgDistinctFunction)
          )
      {
        tipiAttrFunAggr.addElement("integer");
      }
      else
      {
        tabella = ( (String) table.
                   get( ( (IdeExp) AggrFun.elementAt(i)).getAttribute().elementAt(0)));
        String AttrFunAggr = ( (String) ( (IdeExp) AggrFun.elementAt(i)).getAttribute().
                              elementAt(0));
        try
        {
          TipoAttrFunAgg = (GC_SYSCOLS.getType(meldaLio.Misc.suffix(
              AttrFunAggr),
              tabella).toString());
          tipiAttrFunAggr.addElement(TipoAttrFunAgg);
        }
        catch (Exception e)
        {
        }

      }

    }

    for (int i = 0; i < phyProps().attributi.size(); i++)
    {

      AttributoResult = ( ( (StringTris) phyProps().attributi.elementAt(i)).first());
      // Positions below the grouping count take grouping types; later ones index aggregate types
      // by offset, so position 3 with two grouping columns uses element 1.
      if (i < attrGroupOnly.size())
      {
        if (i == 0)
        {
          testoOutMio += AttributoResult + " " + tipiAttr.elementAt(i);
        }
        else
        {
          testoOutMio += ", " + AttributoResult + " " + tipiAttr.elementAt(i);
        }
      }
      else
      {
        if (i == 0)
        {
          testoOutMio += AttributoResult + " " +
              tipiAttrFunAggr.elementAt(i - attrGroupOnly.size());
        }
        else
        {
          testoOutMio += ", " + AttributoResult + " " +
              tipiAttrFunAggr.elementAt(i - attrGroupOnly.size());
        }
      }
    }

    return testoOutMio;
  }

  public String viewInf()
  {
    String testoOut = "";
    testoOut += " GoupByAlgo ERRORE ";
    return testoOut;
  }

  /**
   * Order, cardinality and cost lines appear only when the logical tree is not being shown. The
   * label is an HTML gamma symbol for the logical tree and plain GroupBy otherwise. The input's
   * node is attached as the only child.
   */
  public LTree toDisplay()
  {
    String testoOut = "";
    LTree nodo = null;

    testoOut = "Operator     : GroupBy";
    testoOut += "\nResult Type  : {(" + ResultType() + ")}";

    if ( !BDConnect.mostraAlberoLogico()) {
      testoOut += "\nOrder        : ";

      if (phyProps().order.size() != 0) {
        for (int i = 0; i < phyProps().order.size(); i++) {
          testoOut += (i == 0) ?
              ( ( ( (StringTris) phyProps().order.elementAt(i)).first()) + " " +
               ( ( (StringTris) phyProps().order.elementAt(i)).second())) :
              ( ", " + ( ( (StringTris) phyProps().order.elementAt(i)).first()) +
               " " + ( ( (StringTris) phyProps().order.elementAt(i)).second()));
        }
      }
      else {
        testoOut += "none";
      }
      testoOut += "\nCardinality  : " + ( (int) logicProps().numTuples()) +
          " Records";
      testoOut += "\nCost         : " + ( (int) phyProps().costo) +
          " Logical Reads";
    }


    if (BDConnect.mostraAlberoLogico())
    {
      nodo = new LTree(
         "<html><font face=\"Times New Roman\"><font size=+1> \u03b3 </font>",
          testoOut);
    }
    else
    {
      nodo = new LTree("GroupBy", testoOut);
    }

    LTree figlio = input().toDisplay();
    figlio.makeChildOf(nodo);
    return nodo;
  }

  /**
   * Accepts an IndexOnlyFilterAlgo plan in every case, and any plan once propsRequired has cleared
   * toSortInput. Otherwise it accepts only a SortAlgo, so a required grouping order must come from
   * an explicit sort or an index-only filter.
   */
  public boolean appliable(Operator logic, Algorithm plan) throws Exception
  {

    if (plan instanceof IndexOnlyFilterAlgo)
    {
      return true;
    }
    else if (! (toSortInput))
    {
      return true;
    }

    else if (plan instanceof SortAlgo)
    {
      return true;
    }
    return false;
  }

}
