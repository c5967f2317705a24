/*
 * Sort-merge join node built on PhysicalNodeNestedLoop's condition and children. createPhysicalOp
 * parses the condition text into cond and builds PhyOp_SortMerge with the left child as the first
 * operand. Erec maps each attribute, qualified and bare, to its table so the parsed condition can
 * compute a selectivity, and multiplies that by both child estimates.
 */
package mivalia;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import lexer.Tokenizer;

import parser.ParseExpression;

import value.physicalOperators.PhyOp_SortMerge;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PhysicalNodeMergeJoin extends PhysicalNodeNestedLoop {
    /**
     * serialVersionUID is generated to make the class for serialization
     */
    private static final long serialVersionUID = -7438621676029865219L;

    /**
     * Creates a new PhysicalNodeMergeJoin object.
     * 
     * @param f Tree font
     * @param _dialog The dialog
     */
    public PhysicalNodeMergeJoin(Font f, PhysicalTreeEditor _dialog) {
        super(f, _dialog);
    }

    private transient PhyOp_SortMerge physop;

    public PhysicalOperator getPhysicalOp() {
        return (physop);
    }

    public void createPhysicalOp() throws Exception {
        // condition must be non-null, since getBytes runs before the children are checked.
        InputStream in = new ByteArrayInputStream(condition.getBytes());
        Tokenizer t = new Tokenizer(in);

        if ((this.left == null) || (this.right == null))
            return;

        PhysicalOperator operandE = this.left.getPhysicalOp();
        PhysicalOperator operandI = this.right.getPhysicalOp();
        MyPrintWriter output = new MyPrintWriter();
        this.cond = ParseExpression.parse(t, false, false, output);
        cond.toString();

        // The left child's operator is passed first and the right child's second.
        physop = new PhyOp_SortMerge(operandE, operandI, cond, output);
    }

    public String typeToString() {
        return "<html><b><center>MergeJoin</b>";
    }

    public String typeToStringSimple() {
        return "MergeJoin \n";
    }

    public double AccessCost() {
        double CE = left.AccessCost();
        double CI = right.AccessCost();

        return CE + CI;
    }

    /**
     * Estimate is ceil(Erec(left) * Erec(right) * selectivity): 100 and 50 records with
     * selectivity 0.1 give 500. If parsing or selectivity throws, selFactor stays 0 and the
     * estimate is 0.
     */
    public double Erec() {
        double ErecE = left.Erec();
        double ErecI = right.Erec();
        double selFactor = 0.0;
        Vector<String> attrsVector = new Vector<String>(0, 1);
        LinkedList<String> attrs = getAttributes();
        LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);

        attrsVector = Utility_2.vectorFromLinkedList(attrs);

        // Come elemento del Vector in posizione i-esima posso ora
        // avere "C.Canto" oppure "Stradivari"
        // Va creata la MyTable con entrate del tipo ("C.Canto", "COMPOSER")
        Hashtable MyTable = new Hashtable();

        String LeftDot = "";
        String Attributo = "";
        String AttributoDot = "";
        String NOMETABLE = "";

        // Bare names can collide: if two attributes share a suffix, the later one's table
        // overwrites the earlier entry.
        for (int i = 0; i < attrsVector.size(); i++) {
            AttributoDot = attrsVector.elementAt(i);
            Attributo = Utility_2.suffix(AttributoDot);
            LeftDot = Utility_2.prefix(AttributoDot);

            // A prefix that is a tuple variable is resolved to its real table through the tree.
            if (CorrelationVars.contains(LeftDot)) {
                NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot, this);
                MyTable.put(AttributoDot, NOMETABLE);
                MyTable.put(Attributo, NOMETABLE);
            } else { // e' giusto quindi che sia una table con DOT
                MyTable.put(AttributoDot, LeftDot);
                MyTable.put(Attributo, LeftDot);
            }
        }

        InputStream COND = new ByteArrayInputStream(condition.getBytes());
        Tokenizer tCOND = new Tokenizer(COND);
        MyPrintWriter output = new MyPrintWriter();

        try {
            MyCONDExp = ParseExpression.parse(tCOND, false, false, output);
            selFactor = MyCONDExp.selectivity(MyTable);
        } catch (Exception ex) {
            System.out.println(ex);
        }

        return Math.ceil(ErecE * ErecI * selFactor);
    }

    public String ErecEstimateFormula() {
        return "fs(CondJoin) * Erec(Oe) * Erec(Oi) = ";
    }

    public String AccessCostEstimateFormula() {
        return "C(Oe) + C(Oi) = ";
    }

    public int NPag() {
        int nPag = 0;
        int SizeResultRecord = SizeOfResultType(ResultAttributesType);

        // Page count from result record size and the join estimate, rounded up.
        nPag = (int) Math.ceil(SizeResultRecord * Erec() / 486.0);
        return nPag;
    }

}
