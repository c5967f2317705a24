package operatori;

import java.util.Vector;

import opt.SearchStrategy;

import meldaLio.LTree;

  /**
   * A sort node placed on top of a Projection or a Distinct.
   */
  public class OrderByOp extends UnaryOperator {
      // La classe si limita a definire gli attributi e le funzioni clone, toString, sdeb, bindLogicProps, applyOP
      public Vector attrOrd; // [ attributi su cui ordinare ]


  public OrderByOp(SearchStrategy opt, Vector algos) {
    attrOrd = new Vector();
    this.algorithms = algos;
    this.opt  = opt;
  }


/**
  *  Genera le logiche del nodo incrementando la struttura dell' albero dando le
  * logiche specifiche dell' operatore che invoca.
  */
  public LogicProp bindLogicProp() throws Exception {
    return new LogicProp(this);
  }


  /**
   * A sort is generated only when the query has ORDER BY attributes and the top node is a
   * Projection or a Distinct. With a Projection and DISTINCT in the query, no sort is produced
   * here, so the ORDER BY is effectively ignored.
   */
  public Vector applyOp(Operator logic) throws Exception {
    Vector ops = new Vector(0, 1);

    // 1] Nessun attributo di ordinamento
    if (opt.query.attrOrd.size()== 0) return ops;
    // 2] In cima non c'e' ne' una Projection ne' una Distinct
    if (!(logic instanceof ProjectionOp || logic instanceof DistinctOp )) return ops;
    // Costruisco l' oggetto
    OrderByOp newSort = (OrderByOp)this.clone();
    /*Solo se
       1] Su cima ho una Projection e non ho una distinct
       2] Su cima ho una Distinct
    */
    if (logic instanceof ProjectionOp) {
      /* 1] caso se ho da ordinare e ho la distinct
         NON DA' ERRORE MA ORDINE DI ORDER BY VIENE IGNORATO
      */
      if(opt.query.distinct) return ops;
      // The sort attributes are copied from the query in query order.
      for(int i=0;i<opt.query.attrOrd.size();i++){
         newSort.attrOrd.addElement(opt.query.attrOrd.elementAt(i));
      }
    } else {

      /* 2] Se ho una distinct significa che quei attributi presenti in Order By
         compaiono in Distinct. Quindi si ordina in base al nome
      */
      for(int i=0;i<opt.query.attrOrd.size();i++){
        newSort.attrOrd.addElement(opt.query.attrOrd.elementAt(i));
      }
    }
    //Assegno il numero di tabelle che l'operatore andra' a mandare alla stampa
    newSort.numTabelle = logic.numTabelle;
    ops.addElement(newSort);
    return ops;
  }

  /**
   * The clone keeps only opt and the algorithms; attrOrd starts empty and is filled by applyOp.
   */
  public Object clone() {
    OrderByOp sort = new OrderByOp(opt, algoritmi());
    return sort;
  }

  public String toString() {
/* si tratta del toString dell' operatore:
    il vettore con gli attributi di ordine e' seguito dall'input all'interno di {...}
*/
    return ("OrderBy "+ attrOrd+" {"+input()+"}");
  }


  public String sdeb0() {
    return "OrderBy"+ ((attrOrd!=null && attrOrd.size()> 0)?"["+
                        attrOrd+"]":"");
  }


// Definizione di toWindow(): restituisce una stringa  rappresentazione dell'
// albero di query (seguendo l' ordine logico delle operazioni)
  public String toWindow(int dist) {
    String testoOut = "";
    StringBuffer SB = new StringBuffer();
    for (int x = 0; x < dist; x++)
      SB.append(" ");
    String spazi = SB.toString();
    testoOut += "\n" + spazi + "OrderBy(";
    // The child is indented 8 more columns so that it lines up under "OrderBy(".
    testoOut += input().toWindow(dist + 8);
    testoOut += "\n" + spazi + "       )";
    return testoOut;
  }


//Restituisce il tipo di risultati dell'operazione
  public String ResultType()
  {return input().ResultType();}



//Questa funzione costruisce il nodo (LTree) dell' operatore. Sara' costruito
// tutto l' albero di query e successivamente rappresentato a video
public LTree toDisplayLogicPlan()
{
 String testoOut = "";
 LTree nodo = null;
 LTree figlio = null;
  System.out.println("\n+++++++ORDERRBY-OP INIZIO toDisplayLogicPlan attrOrd ="+attrOrd);


  testoOut = "Operator    : Sort";
  testoOut+= "\nAttributes  : "+attrOrd+" ";
  testoOut += "\nResult type : {("+input().ResultType()+")}";

  nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1>"+
                   " \u03c4 </font>",testoOut);

  figlio = input().toDisplayLogicPlan();
  figlio.makeChildOf(nodo);
  System.out.println("\n+++++++ORDERRBY-OP FINE toDisplayLogicPlan node =");
  return nodo;
}
}
