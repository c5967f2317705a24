/*
 * LogicProp estimates the logical properties of each operator node in the optimizer's query tree.
 * These are the relations the node covers, the condition it applies, the part of the query
 * condition still left to apply, an operation count, an estimated tuple count and a record width
 * in bytes. There is one constructor per operator kind. Each one first registers itself on its
 * node, then reads its inputs' finished LogicProp through logicProps(), so inputs must be bound
 * before their parent. Estimates flow bottom-up: they start from catalog figures at the leaves and
 * are scaled by selectivity at selects, joins and havings. isEqualTo, hashCode and noMoreToApply
 * let the search compare nodes and detect completion.
 */
package operatori;

import algoritmi.Algorithm;
import algoritmi.ExceptAlgo;
import algoritmi.IntersectAlgo;
import algoritmi.UnionAlgo;
import algoritmi.UnionAllAlgo;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import java.util.Vector;

import phrase.AsIdeExp;
import phrase.BoolConst;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;

import meldaLio.KSQL;
import meldaLio.Misc;
import meldaLio.StringPair;

import type.Type;

public class LogicProp {
// ------- PROPRIETA' PROPRIETA' PROPRIETA'
  private Operator node;
  /**
   * Predicate applied by this node itself; stays NullConst where a constructor never assigns it.
   */
  public Expression condition = new NullConst();
  /**
   * Part of the query condition not yet applied at this node; isEqualTo and hashCode compare it by
   * its text, so it is never left null.
   */
  public Expression missingCondition = new NullConst();

  /**
   * Estimated number of tuples produced; most constructors round it up with Math.ceil.
   */
  private double numTuples;
  /**
   * Select, projection, order by, distinct, group by and having reuse the input's vector by
   * reference, so adding to it here also changes the input's list; joins build a new vector.
   */
  public Vector tables = new Vector();
  // vettore di StringPair, un elemento per ogni relazione interessata da una o piu' operazioni

    private int numOperations;
  /**
   * Set true only by the leaf and view constructors; when true, Operator.bindToTree registers the
   * node as dependent of its inputs and removeble refuses deletion.
   */
  private boolean isInteresting;
  /**
   * Bytes per record of this node's output.
   */
  private int lReg;

  /**
   * Must run first in every constructor: it links node and properties and resets isInteresting,
   * which leaf and view then set back to true.
   */
  private void init(Operator logicOp) {
    logicOp.setLogicProp(this);
    node = logicOp;
    isInteresting = false;
  }

// ------- LEAF OPERATOR -------
  public LogicProp(LeafOp logicOp) throws Exception {
    init(logicOp);
    String name = logicOp.relation().first();
    isInteresting = true;
    numOperations = 1;
    condition = new NullConst(); // isInteresting==true  ==>  condition is undefined
    // A leaf starts with the slice of the whole query condition selected for its table references.
    missingCondition = logicOp.opt.query.condition.selectCondition(logicOp.opt.query.seqTab, logicOp.rifTable());
    // Base cardinality comes straight from the catalog figure for the table name.
    numTuples = Math.ceil(GC_SYSTABLE.getEreg(name));
    tables.addElement(logicOp.relation());
    String var = "";
    if (Misc.contains(BDConnect.seqTabDoppie, logicOp.relation().first()))
        var = logicOp.relation().second();
    else var = logicOp.relation().first();

    String tab = logicOp.relation().first();  // setto lReg a partire dal catalogo
    // Width is half the catalog length when the table is in the catalog, otherwise a default of
    // 100 bytes.
    if(GC_SYSTABLE.isIn(tab))
       lReg = (int)Math.ceil(GC_SYSTABLE.getLenght(tab)/2);
    else
       lReg = 100;
  }

// ------- SELECT OPERATOR -------
  public LogicProp(SelectOp logicOp) throws Exception {
    init(logicOp);
    // The input must already be bound, or logicProps() returns null here.
    LogicProp inheritedProps = logicOp.input().logicProps(); // Get inherited logical properties
    tables = inheritedProps.tables;
    condition = logicOp.condition; // non fa una copia

    // Prunes the inherited missing condition against the inherited tables; a null result becomes
    // NullConst below so later toString calls have an object.
    missingCondition = inheritedProps.missingCondition.eliminateCondition(inheritedProps.tables,
                                                                          logicOp.rifTable());
    if (missingCondition == null)
      missingCondition = new NullConst();

    // Example: an input with 1 operation plus a condition counting 2 gives 3.
    numOperations = inheritedProps.numOperations() + condition.getNumOperations();

    double selectivity = condition.selectivity(logicOp.rifTable());
    // Example: 1000 inherited tuples with selectivity 0.1 give 100; 10 tuples at 0.25 give 2.5,
    // rounded up to 3.
    numTuples = Math.ceil(inheritedProps.numTuples * selectivity);

    lReg = inheritedProps.lReg(); // numero di byte per registrazione
  }

// ------- UNION OPERATOR -------
  public LogicProp(UnionOp logicOp) throws Exception {
    init(logicOp);
    LogicProp leftInheritedProps = logicOp.leftInput().logicProps();
    LogicProp rightInheritedProps = logicOp.rightInput().logicProps();
    isInteresting = false;
    // The estimate adds both inputs, and tables, condition and numOperations stay at their
    // defaults.
    numTuples = Math.ceil(leftInheritedProps.numTuples + rightInheritedProps.numTuples);

    // Width is taken from the left input only.
    lReg = leftInheritedProps.lReg(); // numero di byte per registrazione
  }

// ------- JOIN OPERATOR -------
  public LogicProp(JoinOp logicOp) throws Exception {
    init(logicOp);
    LogicProp leftInheritedProps  = logicOp.leftInput().logicProps();
    LogicProp rightInheritedProps = logicOp.rightInput().logicProps();

    // Left tables come first, then right ones; the same pair appearing on both sides is added
    // twice.
    for (int y = 0; y < leftInheritedProps.tables.size(); y++){
      tables.addElement((StringPair) leftInheritedProps.tables.elementAt(y));
    }
    for (int x = 0; x < rightInheritedProps.tables.size(); x++){
      tables.addElement((StringPair) rightInheritedProps.tables.elementAt(x));
    }

    // The missing condition is recomputed from the whole query condition, not inherited from the
    // inputs.
    missingCondition = logicOp.opt.query.condition.selectCondition(logicOp.opt.query.seqTab, logicOp.rifTable());
    condition = logicOp.condition; // non fa la copia

    // Only non-leaf inputs prune it; a leaf input contributes nothing to remove.
    if (!(logicOp.leftInput() instanceof LeafOp))
      missingCondition = missingCondition.eliminateCondition(leftInheritedProps.tables,
                                                             logicOp.rifTable());
    if (!(logicOp.rightInput() instanceof LeafOp))
      missingCondition = missingCondition.eliminateCondition(rightInheritedProps.tables,
                                                             logicOp.rifTable());

    // When the join carries a real predicate rather than a boolean constant, its subexpressions
    // are removed from the missing condition.
    if (!(condition instanceof BoolConst)) {
      Vector leftTables = new Vector(0, 1);
      Vector rightTables = new Vector(0, 1);
      //costruisco leftTables, insieme tutti gli 'alias' delle tabelle
      for (int i = 0; i < leftInheritedProps.tables.size(); i++) {
        if (((StringPair) leftInheritedProps.tables.elementAt(i)).second() == null) {
          leftTables.addElement(((StringPair) leftInheritedProps.tables.elementAt(i)).first());
        }
        else {
          leftTables.addElement(((StringPair) leftInheritedProps.tables.elementAt(i)).second());
        }
      }
      //costruisco rightTables, insieme tutti gli 'alias' dalle tabelle
      for (int i = 0; i < rightInheritedProps.tables.size(); i++) {

        if (((StringPair) rightInheritedProps.tables.elementAt(i)).second() == null) {
          rightTables.addElement(((StringPair) rightInheritedProps.tables.elementAt(i)).first());
        }
        else {
          rightTables.addElement(((StringPair) rightInheritedProps.tables.elementAt(i)).second());
        }
      }
      Expression auxCondition = missingCondition.eliminaSottoEspressioni(condition);
      missingCondition = auxCondition;
    }

    if (missingCondition == null)
      missingCondition = new NullConst();
    // Operation counts add both inputs plus the join condition's own count.
    numOperations = leftInheritedProps.numOperations() + rightInheritedProps.numOperations();
    numOperations += condition.getNumOperations();

    isInteresting = false;
    // Cross product scaled by selectivity: 100 × 50 × 0.01 gives 50.
    numTuples = Math.ceil(leftInheritedProps.numTuples * rightInheritedProps.numTuples *
                          condition.selectivity(logicOp.rifTable()));

    // Joined records are the concatenation of both inputs, so the widths add.
    lReg = leftInheritedProps.lReg() + rightInheritedProps.lReg(); // numero di byte per registrazione
  }

// ------- PROJECTION OPERATOR -------
  public LogicProp(ProjectionOp logicOp) throws Exception {
    init(logicOp);
    LogicProp inheritedProps = logicOp.input().logicProps(); // Get inherited logical properties
    tables = inheritedProps.tables;
    // After a projection, no condition remains either applied here or pending.
    condition = new NullConst();
    missingCondition = new NullConst();

    numOperations = inheritedProps.numOperations() + 1;

    isInteresting = false;
    // Projection keeps the input cardinality unchanged.
    numTuples = inheritedProps.numTuples();

    // numero di byte per registrazione
    lReg = 0;

    // Width is rebuilt from the projected attributes. An AsIdeExp uses its corpo text and anything
    // else is cast to IdeExp. The quoted name is looked up in rifTable to find its table, and the
    // column's catalog type size is used, or INTEGER_SIZE when the table is not in the catalog.
    for (int i = 0; i < logicOp.prjAttrs.size(); i++) {
      String attributo;
      if (logicOp.prjAttrs.elementAt(i) instanceof AsIdeExp)
        attributo = ((AsIdeExp)logicOp.prjAttrs.elementAt(i)).corpo.toString();
      else
        attributo = ((IdeExp) (logicOp.prjAttrs.elementAt(i))).name;
      String tab = (String)logicOp.opt.query.rifTable.get(Misc.quotedString(attributo));
      if(GC_SYSTABLE.isIn(tab)){
        Type tipo = GC_SYSCOLS.getType(Misc.quotedString(attributo),tab);
        lReg = lReg + tipo.size();
      }
      else lReg = lReg + KSQL.INTEGER_SIZE;
    }
  }

//------- ORDERBY OPERATOR -------
  public LogicProp(OrderByOp logicOp) throws Exception {
    init(logicOp);
    LogicProp inheritedProps = logicOp.input().logicProps(); // Get inherited logical properties
    tables = inheritedProps.tables;

    // Sorting keeps cardinality; condition and missingCondition keep their NullConst defaults.
    numOperations = inheritedProps.numOperations() + 1;
    numTuples = inheritedProps.numTuples();

    lReg = inheritedProps.lReg(); // numero di byte per registrazione
  }

//------- DISTINCT OPERATOR -------
  public LogicProp(DistinctOp logicOp) throws Exception {
    init(logicOp);
    LogicProp inheritedProps = logicOp.input().logicProps(); // Get inherited logical properties
    tables = inheritedProps.tables;

    numOperations = inheritedProps.numOperations() + 1;
    // Distinct is assumed to halve the input: 7 tuples give 3.5, rounded up to 4.
    numTuples = Math.ceil(inheritedProps.numTuples()/2);

    lReg = inheritedProps.lReg(); // numero di byte per registrazione
  }

//------- GROUPBY OPERATOR -------
  public LogicProp(GroupByOp logicOp) throws Exception {
    init(logicOp);
    LogicProp inheritedProps = logicOp.input().logicProps(); // Get inherited logical properties
    tables = inheritedProps.tables;

    numOperations = inheritedProps.numOperations() + 1;
    // Grouping uses the same halving estimate as distinct.
    numTuples = Math.ceil(inheritedProps.numTuples()/2);

    // numero di byte per registrazione
    lReg = 0;

    // Output width is the grouping columns plus one INTEGER_SIZE per aggregate function of the
    // query. Example: one catalog column of size s with three aggregates gives s + 3 ×
    // INTEGER_SIZE.
    for (int i = 0; i < logicOp.attrGroup().size(); i++) {
      String attributo = (String) ((StringPair)logicOp.attrGroup().elementAt(i)).first();
      String tab = (String) logicOp.opt.query.rifTable.get(attributo);
      if(GC_SYSTABLE.isIn(tab)){
        Type tipo = GC_SYSCOLS.getType(Misc.quotedString(attributo),tab);
        lReg = lReg + tipo.size();
      }
      else lReg = lReg + KSQL.INTEGER_SIZE;
    }
    for (int i = 0; i < logicOp.opt.query.aggregFun.size(); i++) {
      lReg = lReg + KSQL.INTEGER_SIZE; //per ogni funzione che ritorna un numero
    }
  }

//------- HAVING -------
  public LogicProp(HavingOp logicOp) throws Exception {
    init(logicOp);
    // The having predicate is kept as this node's condition, while missingCondition stays
    // NullConst.
    condition = logicOp.condition;
    LogicProp inheritedProps = logicOp.input().logicProps(); // Get inherited logical properties
    tables = inheritedProps.tables;

    numOperations = inheritedProps.numOperations() + 1;
    double selectivity = condition.selectivity(logicOp.rifTable());
    numTuples = Math.ceil(inheritedProps.numTuples * selectivity);

    lReg = inheritedProps.lReg(); // numero di byte per registrazione
  }

// ------- VIEW OPERATOR -------
  public LogicProp(ViewOp logicOp) throws Exception {
    init(logicOp);

    // A view is treated like a leaf relation: interesting, one operation, with its own slice of
    // the query condition.
    isInteresting = true;
    numOperations = 1;
    condition = new NullConst(); // isInteresting==true  ==>  condition is undefined
    missingCondition = logicOp.opt.query.condition.selectCondition(logicOp.opt.query.seqTab, logicOp.rifTable());
    // For set-operation plans the cardinality is read from the algorithm's numTuples field; for
    // any other plan it comes from the plan's logical node.
    Algorithm pianoVista = (Algorithm)logicOp.getAccessPlan();
    if (pianoVista instanceof UnionAlgo)
     {
      numTuples = ((UnionAlgo)pianoVista).numTuples;
     }
    else if (pianoVista instanceof UnionAllAlgo)
    {
     numTuples = ((UnionAllAlgo)pianoVista).numTuples;
    }
    else if (pianoVista instanceof IntersectAlgo)
    {
     numTuples = ((IntersectAlgo)pianoVista).numTuples;
    }
    else if (pianoVista instanceof ExceptAlgo)
    {
     numTuples = ((ExceptAlgo)pianoVista).numTuples;
    }
    else numTuples = logicOp.getAccessPlan().logicNode().logicProps().numTuples;
    tables.addElement(logicOp.relation());
    // Set-operation results count INTEGER_SIZE per attribute of the plan's physical properties;
    // for example, 3 attributes give 3 × INTEGER_SIZE.
    if (pianoVista instanceof UnionAlgo ||
        pianoVista instanceof UnionAllAlgo ||
        pianoVista instanceof IntersectAlgo ||
        pianoVista instanceof ExceptAlgo)
    {
      lReg = 0;
      for (int i=0; i<logicOp.getAccessPlan().phyProps().attributi.size();i++)
      {
        lReg=lReg + KSQL.INTEGER_SIZE;
      }
    }
    else lReg = logicOp.getAccessPlan().logicNode().logicProps().lReg();
  }

// ------- Ritornano alcune proprieta' ------

  public double numTuples() {
    return numTuples;
  }

  public boolean isInteresting() {
    return isInteresting;
  }

  public int numOperations() {
    return numOperations;
  }

/*
 L'uguaglianza e' data dalla presenza delle STESSE TABELLE, dalla stessa
 CONDIZIONE MANCANTE e dallo stesso NUMERO DI OPERAZIONI
*/
  public boolean isEqualTo(LogicProp lp) {
    // Same intended meaning but different logic forms
    if (tables.size() != lp.tables.size())
      return false;
    // With equal sizes, each table must also appear in lp, matched by StringPair equality in any
    // order.
    for (int i = 0; i < tables.size(); i++)
      if (!lp.tables.contains(tables.elementAt(i)))
        // dice NO se trova anche solo una tabella  non contenuta in lp
        return false;
    // Missing conditions are compared by their textual form, not structurally.
    if (!(missingCondition.toString().equals(lp.missingCondition.toString())))
      return false;
    if (numOperations != lp.numOperations())
      return false;

    return true;
  }

  public boolean noMoreToApply() {
    // True once this node accounts for at least as many operations as the whole query needs.
    boolean end = numOperations >=node.opt.query.numOperations;
    return end;
  }

//--------

  public int hashCode() {
  // Consistent with isEqualTo: equal nodes have identical missingCondition text, so they hash
  // alike.
  return missingCondition.toString().hashCode();
  }
//--------

  public String toString() {
    // Multi-line debugging dump of every estimated property.
    return ("LogicProp => "+condition+" --> "+missingCondition+"\n "+
      "       RELS "+tables+"\n "+
      "   INTEREST "+isInteresting+"\n "+
      "     NUMREG "+numTuples+"\n "+
      "       LREG "+lReg+"\n "+
      "     NUMOPS "+numOperations);
  }

  // numero di byte per registrazione
  public int lReg(){
    return lReg;
  }
}
