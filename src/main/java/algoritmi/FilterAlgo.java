/*
 * Turns a logical filter into candidate physical filter plans and renders the chosen plan.
 * applyAlg makes one index-less candidate, plus one clone per index of the table when the input is
 * a single-table TableScanAlgo. propsRequired then asks the input for that index, and appliable
 * rejects an index candidate unless its input is an IndexFilterAlgo or IndexOnlyFilterAlgo. When
 * an index input's condition prints the same as this filter's condition, code generation, toWindow
 * and toDisplay pass the input through with no filter node. Otherwise they apply or show the full
 * condition, or for IndexFilterAlgo the part left after eliminaSottoEspressioni removes the index
 * condition.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import java.util.Vector;

import operatori.Operator;

import opt.SearchStrategy;

import phrase.Expression;

import meldaLio.LTree;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_Filter;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class FilterAlgo extends UnaryAlgorithm
{

/**
 * Null marks the table-scan candidate; otherwise it holds an index name taken from GC_SYSINDEXS.
 * propsRequired and appliable both branch on it.
 */
public String index;

public boolean isHaving=false;

 public Vector attrGroupAggregFun = new Vector(0,1);

/**
 * The enforcer vectors and strategy passed here are the ones clone copies into each new candidate.
 */
public FilterAlgo(Vector [] rafforzatori, SearchStrategy opt)
{
 enforcers=rafforzatori;
 this.opt=opt;
}

public Vector applyAlg(Operator logic,Algorithm physic) throws Exception
{
  // Stores the logical condition on this prototype instance before the candidates are cloned from
  // it.
  FilterConditionOpDestro=logic.logicProps().condition;

  Vector algos = new Vector(0,1);

  //tableScan
  FilterAlgo a=(FilterAlgo) this.clone();
  // clone copies the current index, so it is reset here to get the plain candidate, which is
  // always the first element returned.
  a.index=null;
  algos.addElement(a);

  //indexOnlyFilter o indexFilter
  if (logic.logicProps().tables.size()>1)
      return algos; //solo per tabelle singole indicizzate
  // Index candidates are offered only when the input is a plain table scan; the relation name is
  // the first component of the only tables pair.
  if (physic instanceof TableScanAlgo)
    {
      String relationName=((StringPair) logic.logicProps().tables.elementAt(0)).first();
      Vector indexs=GC_SYSINDEXS.getAllIndexs(relationName);
      // One candidate is added per index. For example, a table with two indexes yields three
      // candidates: the null-index one plus one for each index. A table with no indexes yields
      // only the plain one.
      for (int i=0;i<indexs.size();i++)
      {
         a=(FilterAlgo) this.clone();
         a.index=(String) indexs.elementAt(i);
         algos.addElement(a);
      }
  }

  return algos;
}


/**
 * Returning null means the plain candidate needs nothing from its input. An index candidate
 * requires a property carrying only its index name, which leads the optimizer toward an
 * index-based input.
 */
public PhysicProp propsRequired(Operator logic,Algorithm [] inputs,int index)
{
 Algorithm input=inputs[index];
 if (this.index==null)  //tableScan
  return null;
 //indexScan
 PhysicProp prop=new PhysicProp();

 prop.index=this.index;
 return prop;
}


public boolean appliable(Operator logic,Algorithm input) throws Exception
{

 // The plain candidate accepts any input, but an index candidate is valid only above the two index
 // filter algorithms.
 if (index!=null && !(input instanceof IndexFilterAlgo) && !(input instanceof IndexOnlyFilterAlgo))
   return false;

 return true;

}


public PhysicProp makePhysicProp() throws Exception
{
  return new PhysicProp(this);
}


/**
 * Each enforcer Algorithm is cloned into a fresh vector, so candidates do not share enforcer
 * lists. Only index is copied onto the new object; isHaving and attrGroupAggregFun start from
 * their initializers.
 */
public Object clone()
{
 Vector raff[]=new Vector[enforcers.length];

 for (int i=0;i<enforcers.length;i++)
 {
   raff[i]=new Vector(0,1);
   for (int j=0;j<enforcers[i].size();j++)
     raff[i].addElement(((Algorithm) enforcers[i].elementAt(j)).clone());
 }

 FilterAlgo f=new FilterAlgo(raff,opt);

 f.index=index;

 return f;
}

public String toString()
{
  // Before physical properties or children are attached, this prints "Filter 0" instead of failing
  // on a missing cost or input.
  if (phyProps()==null || figli.length<=0)
    return "Filter 0";
  return "Filter "+phyProps().costo+" {"+input()+"}";
}

public String sdeb0()
{
	return "IndexAlgo"+(index!=null?index:"");
}


  @Override
public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException
  {
    // The caller must put a MyPrintWriter at position 0 of param; it is handed to the PhyOp_Filter
    // built below.
    MyPrintWriter output = (MyPrintWriter ) param.elementAt(0);
    // The child's operator tree is built first and returned as-is when the index input already
    // applies the same condition.
    PhysicalOperator PhyOP = input().generatePhysicalOperatorTree(param);

    // Conditions are matched by their string form, so two expressions that print identically count
    // as the same condition.
    if ((input() instanceof IndexOnlyFilterAlgo) &&
    logicProps().condition.toString().equals(((IndexOnlyFilterAlgo)input()).condition.toString()))
      ;//non serve un filtro perche' ha costo 0 sullo stesso nodo del project
     else
      if ((input() instanceof IndexFilterAlgo) &&
      logicProps().condition.toString().equals(((IndexFilterAlgo)input()).condition.toString()))
       ;
      else
      {
       Expression cond = logicProps().condition;
       // Over an IndexFilterAlgo, only the condition returned by eliminaSottoEspressioni for the
       // index's condition is filtered here; every other input gets the full logical condition.
       if (input() instanceof IndexFilterAlgo)
         cond = logicProps().condition.eliminaSottoEspressioni(((IndexFilterAlgo) input()).condition);
       PhyOP = new PhyOp_Filter (PhyOP,cond,output);
    }
    return PhyOP;
  }



@Override
public String toWindow(int dist) {
    // The same three cases as generatePhysicalOperatorTree decide whether a Filter line is printed
    // at all.
    String  testoOut = "";
    if ((input() instanceof IndexOnlyFilterAlgo) &&
    logicProps().condition.toString().equals(((IndexOnlyFilterAlgo)input()).condition.toString()))
        //non serve un filtro perche' ha costo 0 sullo stesso nodo del project
          testoOut += input().toWindow(dist);
    else if ((input() instanceof IndexFilterAlgo) &&
      logicProps().condition.toString().equals(((IndexFilterAlgo)input()).condition.toString()))
        testoOut += input().toWindow(dist);//la condizione gia' stata gestita dallo IndexFilterAlgo
    else {
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) {
            SB.append(" ");
        }
        String spazi = SB.toString();
        testoOut += "\n" + spazi + "Filter(";
        // The child and condition are indented by dist+7, the width of "Filter(", so they line up
        // inside the parenthesis.
        testoOut += input().toWindow(dist+7);
        testoOut += "\n" + spazi + "       ";
        if (input() instanceof IndexFilterAlgo) {
            Expression cond = logicProps().condition.eliminaSottoEspressioni(((IndexFilterAlgo) input()).condition);
            // If eliminaSottoEspressioni returns null, the full condition is printed instead, so
            // the Filter block never shows an empty condition.
            if (cond == null) {
                cond = logicProps().condition;
            }
            testoOut += cond.toWindow(dist+7);
        } else {
            testoOut += logicProps().condition.toWindow(dist+7);
        }
        testoOut += "\n" + spazi + "      )";
    }
    return testoOut;
}

@Override
public String ResultType() {
String testoOutRes = "";
    // A filter drops rows only, so it reports its input's result type unchanged.
    testoOutRes=  input().ResultType();
return testoOutRes;
}


/**
 * Builds the node for the plan tree display. It first prepares testoOutRelazione, a text
 * description of the underlying table, which is used only when a logical-mode filter sits over an
 * IndexFilterAlgo.
 */
@Override
public LTree toDisplay() {
    String testoOut = "";
    LTree nodo = null;

    Vector attrRelazione = new Vector (0,1); //per i Lalberi
    Vector tipoAtrRelazione = new Vector (0,1); //per i Lalberi
    // relationName comes from the first tables pair and relation from the last; with the single
    // table that index candidates require, they are the same pair.
    String relationName = ((StringPair) logicProps().tables.elementAt(0)).first();//nome della relazione
    String tipoRelazione = "";
    String Attributo = "";
    String AttributoVar="";
    String TipoAttributo = "";
    String ChiaveRel="";
    String testoOutTest="";
    String testoOutRelazione="";
    StringPair relation = ((StringPair) logicProps().tables.elementAt(logicProps().tables.size()-1));
    StringPair SP = relation;

    // Catalog errors are swallowed, which leaves attrRelazione empty and makes the column list in
    // the table description empty.
    try {
        attrRelazione = GC_SYSCOLS.getAttrRel(relationName);
        tipoAtrRelazione = GC_SYSCOLS.getTypeRel(relationName);
    } catch (Exception e) {
    }
    for (int i=0;i<attrRelazione.size();i++){
        Attributo = (String) attrRelazione.elementAt(i);
        try {
            // If the type lookup fails, TipoAttributo keeps the previous column's type, or the
            // empty string for the first column.
            TipoAttributo = GC_SYSCOLS.getType(Attributo, relationName).toString();
        } catch (Exception e) {
            System.out.println("\n+++++++++TableScanAlgo ResultType() exception : " + e);
        }
        // Columns are prefixed with the pair's second component when it is present. For example,
        // alias r with columns a INT and b CHAR gives "r.a INT, r.b CHAR".
        if (SP.second() != null) {
            AttributoVar = SP.second() + "." + Attributo;
        } else
            AttributoVar = Attributo;
        if (i == 0) {
            testoOutTest += AttributoVar + " " + TipoAttributo;
        } else {
            testoOutTest +=  ", " + AttributoVar + " " + TipoAttributo;
        }
    }
        try {
        // If the primary-key lookup throws, ChiaveRel stays empty and the description uses the
        // double-brace result type.
        ChiaveRel = GC_SYSKEYS.getPkDef(relationName);
    } catch (Exception e) {
     }
    tipoRelazione = testoOutTest;
    testoOutRelazione += "Table       : " + relation;
    // Double braces are used when no key definition was found; a keyed relation gets single
    // braces.
    if (ChiaveRel.equals("")) {
        testoOutRelazione += "\nResult Type : {{(" + tipoRelazione + ")}}";
    }else {
       testoOutRelazione += "\nResult Type : {(" + tipoRelazione + ")}";
    }

    // Physical-tree mode lists order, cardinality and cost under a "Filter" label; logical-tree
    // mode labels the node with σ and shows only the type and condition.
    if (!BDConnect.mostraAlberoLogico()){
    if ((input() instanceof IndexOnlyFilterAlgo) &&
    logicProps().condition.toString().equals(((IndexOnlyFilterAlgo)input()).condition.toString()))
        //non serve un filtro perche' ha costo 0 sullo stesso nodo del project
          nodo = input().toDisplay();
    else if ((input() instanceof IndexFilterAlgo) &&
      logicProps().condition.toString().equals(((IndexFilterAlgo)input()).condition.toString()))
          nodo = input().toDisplay();//la condizione gia' stata gestita dallo IndexFilterAlgo
    else {
            testoOut   = "Operator    : Filter";
            testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
            if (input() instanceof IndexFilterAlgo) {
                Expression cond = logicProps().condition.eliminaSottoEspressioni(((IndexFilterAlgo) input()).condition);
                String cd = cond.toWindow(14);
                testoOut += "\nCondition   : " + cd;
            } else if (input() instanceof IndexOnlyFilterAlgo){
                 Expression cond = logicProps().condition.eliminaSottoEspressioni(((IndexOnlyFilterAlgo) input()).condition);
                String cd = cond.toWindow(14);
                testoOut += "\nCondition   : " + cd;
            } else {
              String cd = logicProps().condition.toWindow(14);
              testoOut += "\nCondition   : " + cd;
            }
            testoOut += "\nOrder       : ";
            // Each order entry prints its first and second parts separated by a space, with
            // entries joined by commas. For example, (x,y) and (z,w) give "x y, z w", and an empty
            // order prints "none".
            if (phyProps().order.size()!= 0){
                    for (int i = 0;i < phyProps().order.size();i++){
                        testoOut += i == 0 ? ((StringTris) phyProps().order.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second() : ", "+((StringTris) phyProps().order.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second();
                    }
            }else {
                testoOut += "none";
            }
            // Cardinality and cost are truncated to int for display.
            testoOut += "\nCardinality : " + (int) logicProps().numTuples()+ " Records";
            testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
            nodo = new LTree("Filter",testoOut);
            LTree figlio = input().toDisplay();
            figlio.makeChildOf(nodo);
    }
    } //non mostraAlberoLogico()
    else { // mostraAlberoLogico()
        // Over a table scan, the brace style follows RelazioneConChiave on the input instead of
        // always using double braces.
        if (input() instanceof TableScanAlgo) {
         testoOut   = "Operator    : Filter";
            if (((TableScanAlgo)input()).RelazioneConChiave())
                testoOut += "\nResult Type : {(" + ResultType() + ")}";
            else
                testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
         testoOut += "\nCondition   : " + logicProps().condition.toWindow(14);
            nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03C3 </font>",testoOut);
         LTree figlio = input().toDisplay();
         figlio.makeChildOf(nodo);
        } else {
          // The same string-equality bypass used in physical mode applies to both index algorithms
          // here.
          if ((input() instanceof IndexOnlyFilterAlgo) &&
            logicProps().condition.toString().equals(((IndexOnlyFilterAlgo)input()).condition.toString()) ||
               ((input() instanceof IndexFilterAlgo) &&
               logicProps().condition.toString().equals(((IndexFilterAlgo)input()).condition.toString())))
              nodo = input().toDisplay();
          else {
              testoOut   = "Operator    : Filter";
                testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
              // In logical mode, both branches print the full condition, not the reduced one.
              if (input() instanceof IndexFilterAlgo) {
                String cd = logicProps().condition.toWindow(14);
                testoOut += "\nCondition   : " + cd;
              } else {
                String cd = logicProps().condition.toWindow(14);
                testoOut += "\nCondition   : " + cd;
              }
         nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03C3 </font>",testoOut);
         // Over an IndexFilterAlgo, the index node is not shown; a leaf describing the base table,
         // built from testoOutRelazione, is attached instead.
         if (!(input() instanceof IndexFilterAlgo)) {
            LTree figlio = input().toDisplay();
            figlio.makeChildOf(nodo);
         } else if (input() instanceof IndexFilterAlgo) {
                LTree figlioR = new LTree(relation.first(), testoOutRelazione);
                figlioR.makeChildOf(nodo);
            }
          }
        }
    }

    return nodo;
}

/**
 * Follows toDisplay closely, but physical mode reduces the condition only for IndexFilterAlgo, and
 * logical mode chooses the child differently for IndexFilterAlgo inputs.
 */
public LTree toDisplayOKPREFINALE() {
    String testoOut = "";
    LTree nodo = null;

    Vector attrRelazione = new Vector (0,1); //per i Lalberi
    Vector tipoAtrRelazione = new Vector (0,1); //per i Lalberi
    String relationName = ((StringPair) logicProps().tables.elementAt(0)).first();//nome della relazione
    String tipoRelazione = "";
    String Attributo = "";
    String AttributoVar="";
    String TipoAttributo = "";
    String ChiaveRel="";
    String testoOutTest="";
    String testoOutRelazione="";
    StringPair relation = ((StringPair) logicProps().tables.elementAt(logicProps().tables.size()-1));
    StringPair SP = relation;

    try {
        attrRelazione = GC_SYSCOLS.getAttrRel(relationName);
        tipoAtrRelazione = GC_SYSCOLS.getTypeRel(relationName);
    } catch (Exception e) {
    }
    for (int i=0;i<attrRelazione.size();i++){
        Attributo = (String) attrRelazione.elementAt(i);
        try {
            TipoAttributo = GC_SYSCOLS.getType(Attributo, relationName).toString();
        } catch (Exception e) {
            System.out.println("\n+++++++++TableScanAlgo ResultType() exception : " + e);
        }
        if (SP.second() != null) {
            AttributoVar = SP.second() + "." + Attributo;
        } else
            AttributoVar = Attributo;
        if (i == 0) {
            testoOutTest += AttributoVar + " " + TipoAttributo;
        } else {
            testoOutTest +=  ", " + AttributoVar + " " + TipoAttributo;
        }
    }
        try {
        ChiaveRel = GC_SYSKEYS.getPkDef(relationName);
    } catch (Exception e) {
     }
    tipoRelazione = testoOutTest;
    testoOutRelazione += "Table       : " + relation;
      if (ChiaveRel.equals("")) {
        testoOutRelazione += "\nResult Type : {{(" + tipoRelazione + ")}}";
    }else {
       testoOutRelazione += "\nResult Type : {(" + tipoRelazione + ")}";
    }

    if (!BDConnect.mostraAlberoLogico()){
    if ((input() instanceof IndexOnlyFilterAlgo) &&
    logicProps().condition.toString().equals(((IndexOnlyFilterAlgo)input()).condition.toString()))
        //non serve un filtro perche' ha costo 0 sullo stesso nodo del project
          nodo = input().toDisplay();
    else if ((input() instanceof IndexFilterAlgo) &&
      logicProps().condition.toString().equals(((IndexFilterAlgo)input()).condition.toString()))
          nodo = input().toDisplay();//la condizione gia' stata gestita dallo IndexFilterAlgo
    else {
            testoOut   = "Operator    : Filter";
            testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
            if (input() instanceof IndexFilterAlgo) {
                Expression cond = logicProps().condition.eliminaSottoEspressioni(((IndexFilterAlgo) input()).condition);
                String cd = cond.toWindow(14);
                testoOut += "\nCondition   : " + cd;
            } else {
              String cd = logicProps().condition.toWindow(14);
              testoOut += "\nCondition   : " + cd;
            }
            testoOut += "\nOrder       : ";
            if (phyProps().order.size()!= 0){
                    for (int i = 0;i < phyProps().order.size();i++){
                        testoOut += i == 0 ? ((StringTris) phyProps().order.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second() : ", "+((StringTris) phyProps().order.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second();
                    }
            }else {
                testoOut += "none";
            }
            testoOut += "\nCardinality : " + (int) logicProps().numTuples()+ " Records";
            testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
            nodo = new LTree("Filter",testoOut);
            LTree figlio = input().toDisplay();
            figlio.makeChildOf(nodo);
    }
    } //non mostraAlberoLogico()
    else { // mostraAlberoLogico()
        if (input() instanceof TableScanAlgo) {
         testoOut   = "Operator    : Filter";
            if (((TableScanAlgo)input()).RelazioneConChiave())
                testoOut += "\nResult Type : {(" + ResultType() + ")}";
            else
                testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
         testoOut += "\nCondition   : " + logicProps().condition.toWindow(14);
            nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03C3 </font>",testoOut);
         LTree figlio = input().toDisplay();
         figlio.makeChildOf(nodo);
        } else {
          if ((input() instanceof IndexOnlyFilterAlgo) &&
            logicProps().condition.toString().equals(((IndexOnlyFilterAlgo)input()).condition.toString()) ||
               ((input() instanceof IndexFilterAlgo) &&
               logicProps().condition.toString().equals(((IndexFilterAlgo)input()).condition.toString())))
              nodo = input().toDisplay();
          else {
              testoOut   = "Operator    : Filter";
                testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
              if (input() instanceof IndexFilterAlgo) {
                logicProps().condition.eliminaSottoEspressioni(((IndexFilterAlgo) input()).condition);
                String cd = logicProps().condition.toWindow(14);
                testoOut += "\nCondition   : " + cd;
              } else {
                String cd = logicProps().condition.toWindow(14);
                testoOut += "\nCondition   : " + cd;
              }
         nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03C3 </font>",testoOut);
         if (!(input() instanceof IndexFilterAlgo)) {
            LTree figlio = input().toDisplay();
            figlio.makeChildOf(nodo);
         } else if (input() instanceof IndexFilterAlgo &&  !logicProps().condition.toString().contains(((IndexFilterAlgo)input()).condition.toString())){
             LTree figlio = input().toDisplay();
            figlio.makeChildOf(nodo);
         } else {
                // The leaf is labelled with the table name and carries the table and result-type
                // text built at the start of the method.
                LTree figlioR = new LTree(relation.first(), testoOutRelazione);
                figlioR.makeChildOf(nodo);
            }
          }
        }
    }

    return nodo;
}

}
