/*
 * Models a set-difference (Except) node of a query plan with a left and a right child algorithm.
 * The constructor takes the result's cardinality estimate from the left child alone.
 * Physical-operator generation recurses into both children and wraps them in a PhyOp_Except. The
 * text and tree renderings recurse the same way, and the BDConnect display flags decide whether
 * the physical details (order, cardinality, cost) are shown.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;

import java.util.Vector;

import meldaLio.LTree;
import meldaLio.LTreeWindow;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_Except;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class ExceptAlgo extends BinaryAlgorithm {

    /**
     * Kept only so that clone can pass it on to the copy.
     */
    String ottim ="";

    public double numTuples;   // cardinalita' risultato

    // ---------------------------------
    public ExceptAlgo(Algorithm left, Algorithm right, String ottim) {
        super();
        initFigli(2);
        setLeftFiglio(left);
        setRightFiglio(right);
        this.ottim = ottim;

        // la cardinalita' del risultato e' quella dell'input sinistro
        double numTuplesLeft = 0;
        // Set-operator children expose their estimate through their own numTuples field, and any
        // other child goes through logicProps; for example, a left child estimating 500 tuples
        // gives this node 500, whatever the right child holds.
        if      (left instanceof ExceptAlgo )    numTuplesLeft = ((ExceptAlgo) left).numTuples;
        else if (left instanceof IntersectAlgo)  numTuplesLeft = ((IntersectAlgo) left).numTuples;
        else if (left instanceof UnionAlgo   )   numTuplesLeft = ((UnionAlgo) left).numTuples;
        else if (left instanceof UnionAllAlgo)   numTuplesLeft = ((UnionAllAlgo) left).numTuples;
        else    numTuplesLeft = left.logicProps().numTuples();

        numTuples = numTuplesLeft;
    } // -------------------------------

    // calcolo proprieta' fisiche

    public PhysicProp makePhysicProp() throws Exception {
    	return new PhysicProp(this) ;
    }

    // ---------------------------------------------------------------
    public String toString() {  // dice cosa e'
      // With no children allocated, leftInput and rightInput are not called and the fixed text
      // "Except 0" is returned.
      if(figli.length>0)
        return "Except  {" +
             leftInput() + "," +
             rightInput() + "}";
      else
        return "Except 0";
    }

    public String sdeb0() {
        return "ExceptAlgo";
    }

    // 	 GENERAZIONE DEL PHYSICALTREE
    public PhysicalOperator generatePhysicalOperatorTree(Vector parametri) throws DeadlockException {
    	// Element 0 of parametri must be a MyPrintWriter or the cast throws. The same vector is
    	// then passed unchanged to both children, and the left subtree is built before the right.
    	MyPrintWriter output = (MyPrintWriter) parametri.elementAt(0) ;
        return new PhyOp_Except(leftInput().generatePhysicalOperatorTree(parametri),rightInput().generatePhysicalOperatorTree(parametri),output) ;
    }

    public Object clone() {
        // The copy shares the same child objects, and its constructor recomputes numTuples from
        // the left child.
        ExceptAlgo newExcept=new ExceptAlgo(leftInput(),rightInput(), ottim);
           return newExcept;
        }


    //********************************************************************
    // GRAFICA
    //*******************************************************************

    public String toWindowLeo(long time, String query, String tipo) {
        String testoOut = "";
        LTree t= this.toDisplay();
        // Both branches only open a window, and the method always returns an empty string.
        if (BDConnect.mostraAlberoFisico())
            new LTreeWindow(t, query, tipo);
        else new LTreeWindow(t, query, tipo, true);
        return testoOut;
    } // -----------------------------


    public String toWindow(int dist) {
        String testoOut = "";
        StringBuffer SB = new StringBuffer();
        // The offset dist is the indentation width, and each child is indented 7 more, the length
        // of "Except(". The closing line adds 6 spaces, so ")" sits under "(".
        for (int x = 0; x < dist; x++) SB.append(" ");
        String spazi = SB.toString();

        testoOut = testoOut + "\n" + spazi + "Except(";
        testoOut = testoOut + leftInput().toWindow(dist + 7);
        testoOut = testoOut + rightInput().toWindow(dist + 7);


        testoOut = testoOut + "\n" + spazi + "      )";
        return testoOut;
    } // ----------------------------

    public String ResultType() {
        // The result type is taken from the left input only.
        return (leftInput().ResultType());
    } // --------------------------

    public LTree toDisplay() {
    LTree nodo = null;
    LTree figlioSx = null ;
    LTree figlioDx = null ;
    String testoOut = "";

        testoOut = "Operator    : Except";
        testoOut = testoOut + "\nResult Type : {{(" + ResultType() + ")}}";

        // The order, cardinality and cost lines appear only in the physical view.
        if (!BDConnect.mostraAlberoLogico()) {

        testoOut = testoOut + "\nOrder       : ";
        // ordinamento dei dati
        if (leftInput().phyProps().order.size() > 0) {

            for (int i = 0; i < leftInput().phyProps().order.size(); i++) {
                testoOut = testoOut + (
                    i == 0 ? ((StringTris) leftInput().phyProps().order.elementAt(i)).first() + " " + ((StringTris) leftInput().phyProps().order.elementAt(i)).second() : ", " +
                    ((StringTris) leftInput().phyProps().order.elementAt(i)).first() + " " + ((StringTris) leftInput().phyProps().order.elementAt(i)).second());
        }
        }
        else if (rightInput().phyProps().order.size() > 0) {

            for (int i = 0; i < rightInput().phyProps().order.size(); i++) {
                testoOut = testoOut + (
                    i == 0 ? ((StringTris) rightInput().phyProps().order.elementAt(i)).first() + " " + ((StringTris) rightInput().phyProps().order.elementAt(i)).second() : ", " +
                    ((StringTris) rightInput().phyProps().order.elementAt(i)).first() + " " + ((StringTris) rightInput().phyProps().order.elementAt(i)).second());
            }
        }
        else {
            testoOut = testoOut + "none";
        }
        // cardinalita' e costo
        testoOut = testoOut + "\nCardinality : " + (int) numTuples + " Records";
        testoOut = testoOut + "\nCost        : " + (int) phyProps().costo + " Logical Reads";
        }

       // In the logical view the node label is an HTML minus sign, and otherwise it is the word
       // "Except".
       if (BDConnect.mostraAlberoLogico()) nodo = new LTree("<html><font face=\"Times New Roman\">" +
            "<font size=+1> \u2212 </font></font><font size=-1>",testoOut);
    else nodo=new LTree("Except",testoOut);

        // nell'albero logico un figlio order by viene saltato e si mostra il suo input
       if (leftInput() instanceof OrderByAlgo && BDConnect.mostraAlberoLogico() )
           figlioSx = leftInput().input().toDisplay() ;
       else
          figlioSx = leftInput().toDisplay() ;
       // The left child is attached before the right, so the display keeps the operand order of
       // the difference.
       figlioSx.makeChildOf(nodo) ;

        if (rightInput() instanceof OrderByAlgo && BDConnect.mostraAlberoLogico() )
           figlioDx = rightInput().input().toDisplay() ;
       else
          figlioDx = rightInput().toDisplay() ;
       figlioDx.makeChildOf(nodo) ;


        return nodo ;

    }

}
