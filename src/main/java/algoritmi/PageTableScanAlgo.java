/*
 * Turns a logical relation scan into two physical alternatives for the search strategy: one scans
 * forward ("f") and one scans backward ("b"). Each alternative builds a PhyOp_PageTableScan and
 * renders text descriptions of itself from catalog lookups through GC_SYSCOLS, GC_SYSKEYS and
 * GC_SYSTABLE. The methods without a StringPair argument read the relation from the first entry of
 * logicProps().tables. Their overloads use the pair the caller passes instead. The search strategy
 * opt is shared between clones, while mod belongs to each instance.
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

import opt.SearchStrategy;

import meldaLio.LTree;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_PageTableScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/** Page Table Scan: a scan of a relation, forwards or backwards,
 * carried out by PhyOp_PageTableScan
 */
public class PageTableScanAlgo extends Algorithm {

  /**
   * Scan direction. applyAlg sets it to "f" or "b", and the display methods treat any value other
   * than "f" as backwards. It must be non-null before toWindow or toDisplay runs, because those
   * call mod.equals.
   */
  public String mod;

  /**
   * mod stays null here until setMod or a clone made in applyAlg assigns it.
   */
  public PageTableScanAlgo(SearchStrategy opt) {
    this.opt=opt;
  }

  public void setMod(String mod) {
    this.mod = mod;
  }

  /** Creates default physical property for this algorithm
   */
  public PhysicProp makePhysicProp() throws Exception {
    return new PhysicProp(this);
  }

  /** It generates a vector of physical expressions by expanding
   *  a logical expression with the current algorithm.
   */
  public Vector applyAlg(Operator logic,
                         Algorithm[] inputs) throws Exception {

    Vector algos = new Vector(0,1); //vettore da ritornare

    // nuova istanza
    PageTableScanAlgo newPageTableScan =
                      (PageTableScanAlgo)this.clone();
    // mod=f
    newPageTableScan.setMod("f");
    // Each entry is a fresh clone, so the receiver's own mod is never changed and the two
    // alternatives stay independent. The forward variant always comes first in the vector, then
    // the backward one.
    algos.addElement(newPageTableScan);
    // nuova istanza
    newPageTableScan =
                 (PageTableScanAlgo)this.clone();
    // mod=b
    newPageTableScan.setMod("b");
    algos.addElement(newPageTableScan);

    return algos; //ritorno
  }

  /**
   * Shares opt with the original and copies only mod.
   */
  public Object clone() {
    // Built through the constructor, so only opt and mod carry over into the copy.
    PageTableScanAlgo newPageTableScan =
                      new PageTableScanAlgo(opt);

    newPageTableScan.setMod(mod);

    return newPageTableScan;
  }

  public String toString() {
    // For example, a backward instance prints "PageTableScan b", and one whose mod was never set
    // prints "PageTableScan null".
    return "PageTableScan "+mod;
  }

  public String sdeb0() {
    return "PageTableScan";
  }

  /** It creates a Physical Operator Tree that implements
   * in its root node this algorithm and in its children
   * the Physical Operator Tree calculated in the input expressions
   */
  public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
    // Only the first table of the logical properties is scanned. The element at index 0 of param
    // must be a MyPrintWriter, or the cast throws ClassCastException.
    StringPair SP = (StringPair)logicProps().tables.elementAt(0);
    MyPrintWriter output = (MyPrintWriter)param.elementAt(0);
    return new PhyOp_PageTableScan(SP,mod,output);
  }

  /**
   * Same as the overload above, but the relation comes from the caller rather than from the
   * logical properties.
   */
  public PhysicalOperator generatePhysicalOperatorTree(StringPair SP, Vector param) throws DeadlockException {
    MyPrintWriter output = (MyPrintWriter)param.elementAt(0);
    return new PhyOp_PageTableScan(SP,mod,output);
  }

  /** It depicts in the top window the edit text depicting
   *  algorithm and its input sub-algorithms
   */
  public String toWindow(int dist) {
    String testoOut = "";
    StringBuffer SB = new StringBuffer(); //x gli spazi
    // Builds the indentation prefix, one space per unit of dist; for example, dist 3 gives three
    // leading spaces on every output line.
    for (int x=0; x<dist; x++)
      SB.append(" ");
    String spazi = SB.toString();
    StringPair SP = (StringPair)logicProps().tables.elementAt(0); //SP
    testoOut += "\n" + spazi + "PageTableScan(";
    testoOut += "\n" + spazi + "          " + SP;
    // The "backwards" line is added for every mod except "f".
    if (!mod.equals("f"))
      testoOut += "\n" + spazi + "          " + "backwards";
    testoOut += "\n" + spazi + "         )";
    return testoOut;
  }

  /** It depicts in the top window the edit text depicting
   *  algorithm and its input sub-algorithms
   */
  public String toWindow(int dist, StringPair SP) {
    String testoOut = "";
    StringBuffer SB = new StringBuffer(); //x gli spazi
    for (int x=0; x<dist; x++)
      SB.append(" ");
    String spazi = SB.toString();
    // Uses a wider inner indent (14 spaces) than the overload without SP (10 spaces), so the two
    // renderings do not line up column for column.
    testoOut += "\n" + spazi + "PageTableScan(";
    testoOut += "\n" + spazi + "              " + SP;
    if (!mod.equals("f"))
      testoOut += "\n" + spazi + "              " + "backwards";
    testoOut += "\n" + spazi + "             )";
    return testoOut;
  }

  /**
   * Lists the physical attributes as "name type" pairs joined by ", ". Each name takes the alias
   * SP.second() as a prefix when the alias is not null. For example, alias e with attributes id
   * and nome gives "e.id <type>, e.nome <type>".
   */
  public String ResultType() {
    String testoOut = "";
    String Attributo = "";
    String AttributoVar = "";
    String TipoAttributo = "";
    Hashtable table = opt.query.rifTable;
    StringPair SP = (StringPair)logicProps().tables.elementAt(0);
    for (int i = 0; i < phyProps().attributi.size(); i++) {
      Attributo = ((StringTris)phyProps().attributi.elementAt(i)).first();
      if (SP.second() != null)
        AttributoVar = SP.second() + "." + Attributo;
      else
        AttributoVar = Attributo;
      // If the type lookup fails, TipoAttributo keeps the previous attribute's type, or "" for the
      // first one, and the loop continues.
      try  {
        TipoAttributo = GC_SYSCOLS.getType(Attributo, SP.first()).toString();
      }
      catch (Exception e) {
        System.out.println("ERRORE nel metodo ResultType di PageTableScanAlgo : " + e);
      }
      if (i==0)
        testoOut += AttributoVar + " " + TipoAttributo;
      else
        testoOut += ", " + AttributoVar + " " + TipoAttributo;
    }
    return testoOut;
  }

  /**
   * Takes the attribute list from the catalog instead of phyProps(). One try covers the whole
   * loop, so the first failed lookup stops it and returns the text built so far.
   */
  public String ResultType(StringPair SP) {
    String testoOut = "";
    String Attributo = "";
    String AttributoVar = "";
    String TipoAttributo = "";
    try  {
      Vector attrN = GC_SYSCOLS.getAttrRel(SP.first());
      for (int i = 0; i < attrN.size(); i++) {
        Attributo = (String)attrN.elementAt(i);
        if (SP.second() != null)
          AttributoVar = SP.second() + "." + Attributo;
        else
          AttributoVar = Attributo;
        TipoAttributo = GC_SYSCOLS.getType(Attributo, SP.first()).toString();
        if (i==0)
          testoOut += AttributoVar + " " + TipoAttributo;
        else
          testoOut += ", " + AttributoVar + " " + TipoAttributo;
      }
    }
    catch (Exception e) {
      System.out.println("ERRORE nel metodo toDisplay di PageTableScanAlgo : " + e);
    }
    return testoOut;
  }

  public LTree toDisplay() {
    String testoOut = "";
    StringPair SP = (StringPair)logicProps().tables.elementAt(0);
    // In the physical view the header names the operator. In the logical view the text starts
    // directly with the table.
    if (!BDConnect.mostraAlberoLogico())
      testoOut = "Operator    : PageTableScan";
    testoOut += "\nTable       : " + SP;
    String Attributo = "";
    String AttributoVar = "";
    String TipoAttributo = "";
    LTree nodo=null;

    String testoOutTest = ""; //stringa di test
    String ChiaveRel = "";
    Vector attrRelazione = new Vector(0,1); //attributi della relazione
    Vector tipoAtrRelazione = new Vector(0,1); //tipi degli attributi della relazione
    //(relazione in SP.first())
    String relationName = SP.first(); //relazione su cui fare query
    String tipoRelazione = ""; //stringa con tipo della relazione

    // If either lookup fails, attrRelazione stays an empty vector, so the result type comes out
    // with nothing between the parentheses.
    try {
      attrRelazione = GC_SYSCOLS.getAttrRel(relationName);
      tipoAtrRelazione = GC_SYSCOLS.getTypeRel(relationName);
    }
    catch (Exception e) {
    }

    for (int i = 0; i < attrRelazione.size(); i++) {
      Attributo = (String)attrRelazione.elementAt(i);
      // A failed lookup leaves TipoAttributo holding the previous attribute's type, so that type
      // is repeated in the output.
      try  {
        TipoAttributo = GC_SYSCOLS.getType(Attributo, relationName).toString();
      }
      catch (Exception e) {
        System.out.println("\n+++++++++TableScanAlgo ResultType() exception : " + e);
      }
      if (SP.second() != null)
        AttributoVar = SP.second() + "." + Attributo;
      else
        AttributoVar = Attributo;
      if (i==0)
        testoOutTest += AttributoVar + " " + TipoAttributo;
      else
        testoOutTest += ", " + AttributoVar + " " + TipoAttributo;
    }

    // If the lookup throws, ChiaveRel stays "", and the double-brace form below is chosen.
    try {
        ChiaveRel = GC_SYSKEYS.getPkDef(relationName);
    }
    catch (Exception e) {
    }

    // An empty primary-key definition selects the double braces "{{( ... )}}"; any non-empty
    // definition selects single braces "{( ... )}".
    if (ChiaveRel.equals("")) testoOut += "\nResult Type : {{(" + testoOutTest + ")}}";
    else testoOut += "\nResult Type : {(" + testoOutTest + ")}";
    // Scan mode, cardinality and cost appear only when BDConnect.mostraAlberoLogico() is false. A
    // DeadlockException from the catalog stops these lines but the node is still built.
    if (!BDConnect.mostraAlberoLogico()) {
      if (!mod.equals("f"))
        testoOut += "\nScan mode   : backwards";
      try {
        // Cost is the relation's page count taken from GC_SYSTABLE.getNPag, reported as logical
        // reads.
        testoOut += "\nCardinality : " + GC_SYSTABLE.getEreg(SP.first()) + " Records";
        testoOut += "\nCost        : " + GC_SYSTABLE.getNPag(SP.first()) + " Logical Reads";
      }
      catch (DeadlockException e) {
        System.out.println("ERRORE nel metodo toDisplay di PageTableScan : "
                                                                + e);
      }
    }
    // The node is labelled with the table pair in the logical view and with the operator name
    // otherwise.
    if (BDConnect.mostraAlberoLogico())
      nodo = new LTree(SP.toString(), testoOut);
    else
      nodo = new LTree("PageTableScan", testoOut);
    return nodo;
  }

  /**
   * Mirrors toDisplay() for an explicit pair, and adds an Order line taken from the relation's
   * clustered index.
   */
  public LTree toDisplay(StringPair SP) {
    String testoOut = "";
    String Attributo = "";
    String AttributoVar = "";
    String TipoAttributo = "";
    if (!BDConnect.mostraAlberoLogico())
      testoOut = "Operator    : PageTableScan";
    testoOut += "\nTable       : " + SP;
    LTree nodo=null;

    String testoOutTest = ""; //stringa di test
    String ChiaveRel = "";
    Vector attrRelazione = new Vector(0,1); //attributi della relazione
    Vector tipoAtrRelazione = new Vector(0,1); //tipi degli attributi della relazione
    //(relazione in SP.first())
    String relationName = SP.first(); //relazione su cui fare query
    String tipoRelazione = ""; //stringa con tipo della relazione

    try {
      attrRelazione = GC_SYSCOLS.getAttrRel(relationName);
      tipoAtrRelazione = GC_SYSCOLS.getTypeRel(relationName);
    }
    catch (Exception e) {
    }

    for (int i = 0; i < attrRelazione.size(); i++) {
      Attributo = (String)attrRelazione.elementAt(i);
      try  {
        TipoAttributo = GC_SYSCOLS.getType(Attributo, relationName).toString();
      }
      catch (Exception e) {
        System.out.println("\n+++++++++TableScanAlgo ResultType() exception : " + e);
      }
      if (SP.second() != null)
        AttributoVar = SP.second() + "." + Attributo;
      else
        AttributoVar = Attributo;
      if (i==0)
        testoOutTest += AttributoVar + " " + TipoAttributo;
      else
        testoOutTest += ", " + AttributoVar + " " + TipoAttributo;
    }

    try {
      ChiaveRel = GC_SYSKEYS.getPkDef(relationName);
    }
    catch (Exception e) {
    }

    if (ChiaveRel.equals("")) testoOut += "\nResult Type : {{(" + testoOutTest + ")}}";
    else testoOut += "\nResult Type : {(" + testoOutTest + ")}";
    if (!BDConnect.mostraAlberoLogico()) {
      if (!mod.equals("f"))
        testoOut += "\nScan mode   : backwards";
      try {
        testoOut += "\nOrder       : ";
        // The alias SP.second() is passed along with the relation name to look up the clustered
        // index.
        Vector order = GC_SYSTABLE.getClusteredIndex(SP.first(),SP.second());
        // Each StringTris contributes its first and second fields joined by a space, with ", "
        // between entries. For example, two entries give "a x, b y", and an empty vector prints
        // "none".
        if (order.size() != 0)
          for (int i=0; i<order.size(); i++)
            testoOut += (i==0)
            ? ((StringTris)order.elementAt(i)).first() + " " + ((StringTris)order.elementAt(i)).second()
            :", " + ((StringTris)order.elementAt(i)).first() + " " + ((StringTris)order.elementAt(i)).second();
        else
          testoOut += "none";
        testoOut += "\nCardinality : " + GC_SYSTABLE.getEreg(SP.first()) + " Records";
        testoOut += "\nCost        : " + GC_SYSTABLE.getNPag(SP.first()) + " Logical Reads";
      }
      catch (Exception e) {
        System.out.println("ERRORE nel metodo toDisplay di PageTableScan : "
                                                                + e);
      }
    }
    if (BDConnect.mostraAlberoLogico())
      nodo = new LTree(SP.toString(), testoOut);
    else
      nodo = new LTree("PageTableScan", testoOut);
    return nodo;
  }

}
