/*
 * Places a Distinct step in a query plan and answers the optimizer's questions about it.
 * propsRequired tells the search which sort order the single input must deliver.
 * generatePhysicalOperatorTree wraps the built input in a PhyOp_Distinct. The toString, toWindow
 * and toDisplay variants render the step as text or as an LTree node. Every method reads the
 * shared query description through opt.query (attrOrdDistinct, attrGroup, prjAttrs, rifTable,
 * condition), so that object must be filled before planning or display. A SortAlgo input gets
 * special handling: its tree is built through myGeneratePhysicalOperatorTree, and some displays
 * step past it to its own input.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;

import java.util.Vector;

import operatori.Operator;

import opt.OptUtility;
import opt.QueryInfo;
import opt.SearchStrategy;

import phrase.AndExp;
import phrase.AsIdeExp;
import phrase.EqExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NotExp;
import phrase.OrExp;

import meldaLio.LTree;
import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_Distinct;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Unary algorithm: input() is the single child in figli, and most methods below assume that child
 * is already set.
 */
public class DistinctAlgo extends UnaryAlgorithm {

    /**
     * Stores the enforcer vectors array and the search strategy as given. The opt object is shared
     * with whoever passed it, so its query is the one every method reads.
     */
    public DistinctAlgo(Vector[] rafforzatori, SearchStrategy opt) {
        this.opt = opt;
        this.enforcers = rafforzatori;
    }

    public PhysicProp makePhysicProp() throws Exception {
        return new PhysicProp(this);
    } // end makePhysicProp

    /**
     * Deep-copies the enforcers: each Algorithm is cloned into a fresh vector per slot, so changes
     * to the copy's enforcers do not reach this instance. The opt reference is shared, and the
     * constructor sets only opt and enforcers, so no child or properties are carried over.
     */
    public Object clone() {
        Vector[] raff = new Vector[enforcers.length];
        for (int i = 0; i < enforcers.length; i++) {
            raff[i] = new Vector(0, 1);
            for (int j = 0; j < enforcers[i].size(); j++) {
                raff[i].addElement(((Algorithm) enforcers[i].elementAt(j)).clone());
            }
        }
        Algorithm newDistinct = new DistinctAlgo(raff, opt);
        return newDistinct;
    } // end clone

    public String toString() {
        // A node with no properties yet or no child prints a zero cost instead of calling input(),
        // which would need figli[0].
        if (phyProps() != null && figli.length > 0)
            return "DistinctAlgo " + phyProps().costo + " {" + input() + "}";
        else return "DistinctAlgo 0";
    } // end toString

    public String sdeb0() {
        return "DistinctAlgo";
    } // end sdeb0

    /**
     * The first element of params must be a MyPrintWriter; it is passed to the Distinct operator,
     * and the whole params vector goes down to the child.
     */
    public PhysicalOperator generatePhysicalOperatorTree(Vector params) throws DeadlockException {
        MyPrintWriter out = (MyPrintWriter) params.elementAt(0);
        PhysicalOperator PhyOp = null;

        // Both branches wrap the input the same way, so attrGroup does not change the result. A
        // SortAlgo child is built with its myGeneratePhysicalOperatorTree, and any other child
        // with the ordinary generatePhysicalOperatorTree.
        if (opt.query.attrGroup.size() > 0) {
            if (!(input() instanceof SortAlgo))
                PhyOp = new PhyOp_Distinct(input().generatePhysicalOperatorTree(params), out);
            else
                PhyOp = new PhyOp_Distinct(((SortAlgo) input()).myGeneratePhysicalOperatorTree(params), out);
        } else {
            if (!(input() instanceof SortAlgo))
                PhyOp = new PhyOp_Distinct(input().generatePhysicalOperatorTree(params), out);
            else
                PhyOp = new PhyOp_Distinct(((SortAlgo) input()).myGeneratePhysicalOperatorTree(params), out);
        }
        return PhyOp;
    }

    /**
     * Returns the order the input must have, or null when no requirement is imposed. Null comes
     * back in two cases: when inputs[0] already satisfies attrOrdDistinct (checked by
     * Misc.isOrdered against rifTable), or when sortInutile shows the sort is not needed.
     */
    public PhysicProp propsRequired(Operator logic, Algorithm[] inputs, int index) {
        //Nel vettore dei figli abbiamo un solo figlio (in quanto il keyAlgorithm non e' altro
        // dall'algoritmo di un operatore unario), quindi nessun controllo sull"index".
        if (!Misc.isOrdered(opt.query.attrOrdDistinct, inputs[0].phyProps().order, opt.query.rifTable)) {
            // Even when the input is unordered, no requirement is made if every projected
            // attribute is bound by the query condition.
            if (sortInutile(logic))
                //non esiste propiedad fisica
                return null;

            PhysicProp prop = new PhysicProp();

            // One StringTris per attrOrdDistinct entry, in the same order, so the required order
            // lists attributes in the sequence the Distinct uses them.
            for (int i = 0; i < opt.query.attrOrdDistinct.size(); i++) {
                String attr = ((StringPair) opt.query.attrOrdDistinct.elementAt(i)).first();
                String crit = ((StringPair) opt.query.attrOrdDistinct.elementAt(i)).second();
                // The owning table comes from the input's query rifTable. A missing attribute
                // yields a null table in the triple.
                String tab = (String) inputs[0].opt.query.rifTable.get(attr);
                StringTris ST = new StringTris(attr, crit, tab);
                prop.order.addElement(ST);
            }

            // The key structure for the requirement is taken directly from the query's distinct
            // key structure.
            prop.StrutturaChiave = opt.query.StrutturaChiaveDistinct;

            return prop;
        } else return null;
    }

    // Il sort e' inutile se tutti gli attributi in proiezione sono legati dalla condizione
    private boolean sortInutile(Operator alberoLogico) {
        // Returns true only when the condition is an And, Or or Not expression, or an Eq
        // expression without a star projection, yields a non-null bindings table, and every
        // projected attribute passes OptUtility.legato. Any other condition, including null, gives
        // false.
        boolean esito = false;
        QueryInfo query = alberoLogico.opt.query;
        Expression condizione = query.condition;

        // With SELECT * the projected attributes are not listed in prjAttrs, so a lone equality
        // cannot prove they are all bound.
        if ((condizione instanceof AndExp) ||
                (condizione instanceof OrExp) ||
                (condizione instanceof NotExp) ||
                ((condizione instanceof EqExp) && !(query.star)))//se c'e' * non posso sapere se la chiave e' in select
        {
            // A null bindings table leaves esito false, so the sort is kept.
            Vector tabella = condizione.getTabellaLegami();
            if (tabella != null) {
                // Entries that pass the second() test are gathered into tabellaLegami in their
                // original order.
                Vector tabellaLegami = new Vector(0, 1);
                for (int i = 0; i < tabella.size(); i++) {
                    StringPair elemento = (StringPair) tabella.elementAt(i);
                    if (elemento.second() == "")
                        tabellaLegami.addElement(elemento);
                }
                // Removing those entries from tabella afterwards keeps the loop above from
                // skipping elements. It also leaves the two vectors given to legato with no entry
                // in common.
                for (int i = 0; i < tabellaLegami.size(); i++)
                    tabella.removeElement(tabellaLegami.elementAt(i));

                // Stays true for an empty prjAttrs, so a query with no listed projections counts
                // as fully bound. The first unbound attribute stops the loop.
                boolean tuttiLegati = true;
                for (int i = 0; i < query.prjAttrs.size(); i++) //Deve essere ok per tutti gli attributi in projection
                {
                    // Each projection is cast to IdeExp, so prjAttrs must hold only IdeExp
                    // instances here.
                    String attributo = ((IdeExp) query.prjAttrs.elementAt(i)).toString();
                    if (!OptUtility.legato(attributo, tabellaLegami, tabella)) {
                        tuttiLegati = false;
                        break;
                    }
                }
                if (tuttiLegati)
                    esito = true;
            }
        }
        return esito;
    }

    /**
     * Renders this node as indented text for the query-tree window; dist is the indentation chosen
     * by the caller.
     */
    public String toWindow(int dist) {
        //Si stampa il nome del nodo con degli spazi che lo preprafferscono
        //in modo da rendere evidente l'albero delle query.
        //Spazi preprafferscritti dalla chiamata.
        String testoOut = "";
        String spazi = "";
        StringBuffer SB = new StringBuffer();
        // Builds a prefix of exactly dist spaces, used before the opening and closing lines.
        for (int x = 0; x < dist; x++)
            SB.append(" ");
        spazi = SB.toString();

        // With grouping and an input that is not a SortAlgo, no Distinct line is printed and the
        // input's text is returned as it is.
        if (opt.query.attrGroup.size() > 0) {
            if (!(input() instanceof SortAlgo))
                testoOut = testoOut + input().toWindow(dist);
            else {
                testoOut += "\n" + spazi + "Distinct(";
                // The child is indented by 9 more spaces, the length of "Distinct(". For dist 2
                // the child starts at column 11, and the closing parenthesis sits after 2 + 8
                // spaces, under the opening one.
                testoOut += input().toWindow(dist + 9);
                testoOut += "\n" + spazi + "        )";
            }
        } else {

            testoOut += "\n" + spazi + "Distinct(";
            testoOut += input().toWindow(dist + 9);
            testoOut += "\n" + spazi + "        )";
        }
        return testoOut;
    }

    /**
     * The result type is the input's: removing duplicates leaves the tuple shape unchanged.
     */
    public String ResultType() {
        return input().ResultType();
    }

    /**
     * Builds the LTree node for the plan viewer. In logical mode it shows a delta node; otherwise
     * it shows a Distinct node with order, cardinality and cost.
     */
    public LTree toDisplay() {
        LTree nodo = null;
        LTree nodoDistinct = null;
        LTree figlio = null;
        String testoOut = "";
        String testoOutTau = "";
        LTree nodoTau = null;
        LTree figlioTau = null;
        testoOut = "Operator    : Distinct";
        testoOut += "\nResult Type : {(" + ResultType() + ")}";
        // Logical mode returns early with the Greek delta label and only the operator and result
        // type.
        if (BDConnect.mostraAlberoLogico()) {
            nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03b4 </font>", testoOut);

            // A SortAlgo child is skipped, and its own input is displayed under the delta node
            // instead.
            if (input() instanceof SortAlgo)
                figlio = input().input().toDisplay();
            else figlio = input().toDisplay();
            figlio.makeChildOf(nodo);
            return nodo;
        }

        // Algebra Fisica
        testoOut += "\nOrder       : ";
        // Rebuilds the distinct order for display, replacing an attribute with its projection
        // alias when one is defined.
        Vector<StringPair> newattrOrdDistinct = new Vector(0, 1);

        for (int j = 0; j < opt.query.attrOrdDistinct.size(); j++) {
            String attrOrdDist = ((StringPair) opt.query.attrOrdDistinct.elementAt(j)).first();
            String OrdAttrOrdDist = ((StringPair) opt.query.attrOrdDistinct.elementAt(j)).second();
            String attrPrj = null;
            String attrPrjAs = null;
            // attrOrdDistinct and prjAttrs are read at the same index j, so prjAttrs must be at
            // least as long as attrOrdDistinct.
            if (opt.query.prjAttrs.elementAt(j) instanceof AsIdeExp) {
                attrPrj = ((AsIdeExp) opt.query.prjAttrs.elementAt(j)).getCorpo().toString();
                attrPrjAs = ((AsIdeExp) opt.query.prjAttrs.elementAt(j)).getIdeAS();
            } else {
                attrPrj = opt.query.prjAttrs.elementAt(j).toString();
                attrPrjAs = null;
            }
            // Example: an order entry ("e.sal", "asc") paired with the projection "e.sal AS pay"
            // is shown as "pay asc". An entry already named by the alias is kept as it is.
            if ((attrPrjAs != null) && !attrOrdDist.equals(attrPrjAs)) {
                newattrOrdDistinct.addElement(new StringPair(attrPrjAs, OrdAttrOrdDist));
            } else
                newattrOrdDistinct.addElement(new StringPair(attrOrdDist, OrdAttrOrdDist));
        }

        // When attrOrdDistinct is non-empty, the order line lists the rebuilt pairs, separated by
        // commas after the first.
        if (opt.query.attrOrdDistinct.size() > 0) {
            for (int i = 0; i < newattrOrdDistinct.size(); i++)
                testoOut += (i == 0) ? newattrOrdDistinct.elementAt(i).first() + " " + newattrOrdDistinct.elementAt(i).second() :
                        ", " + newattrOrdDistinct.elementAt(i).first() + " " + newattrOrdDistinct.elementAt(i).second();

            if (!BDConnect.mostraAlberoLogico()) {
                // Cardinality and cost are cast to int, so their fractional part is dropped, e.g.
                // 12.7 reads become 12.
                testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
                testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
            }

            if (input() instanceof SortAlgo && BDConnect.mostraAlberoLogico()) {
                nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03b4 </font>", testoOut);
                figlio = input().input().toDisplay();
            } else {
                // The node label is the HTML delta when logical mode is on, and the plain word
                // "Distinct" otherwise.
                if (BDConnect.mostraAlberoLogico())
                    nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03b4 </font>", testoOut);
                else nodo = new LTree("Distinct", testoOut);
                figlio = input().toDisplay();
            }
            figlio.makeChildOf(nodo);
            return nodo;
        }
        else {
            // With no distinct order, the order shown comes from this node's properties when
            // grouping is present, and from the input's properties otherwise.
            if (opt.query.attrGroup.size() > 0) {
                if (phyProps().order.size() != 0) {
                    // Attribute names come from attributi read as StringPair, and criteria from
                    // order read as StringTris, at the same index; attributi must be at least as
                    // long as order.
                    for (int i = 0; i < phyProps().order.size(); i++)
                        testoOut += (i == 0) ? ((StringPair) phyProps().attributi.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second() :
                                ", " + ((StringPair) phyProps().attributi.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second();
                } else
                    testoOut += "none";
                testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
                testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
                nodo = new LTree("Distinct", testoOut);
                figlio = input().toDisplay();
                figlio.makeChildOf(nodo);
            } else {
                // Without grouping, both the name and the criterion come from the input's
                // StringTris order entries.
                if (input().phyProps().order.size() != 0) {
                    for (int i = 0; i < input().phyProps().order.size(); i++)
                        testoOut += (i == 0) ? ((StringTris) input().phyProps().order.elementAt(i)).first() + " " + ((StringTris) input().phyProps().order.elementAt(i)).second() :
                                ", " + ((StringTris) input().phyProps().order.elementAt(i)).first() + " " + ((StringTris) input().phyProps().order.elementAt(i)).second();
                } else
                    testoOut += "none";
                testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
                testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
                nodo = new LTree("Distinct", testoOut);
                figlio = input().toDisplay();
                figlio.makeChildOf(nodo);
            }
        }


        return nodo;
    }

    /**
     * Shows physical data only, with an Attributes line as well. Unlike toDisplay, cardinality and
     * cost are printed without an int cast, so fractions appear.
     */
    public LTree toDisplayJRS2012SOLOFISICO() {
        LTree nodo = null;
        String testoOut = "";
        // With grouping and a SortAlgo child, a full Distinct node is built and attributi is read
        // as StringTris here. With grouping and any other child, no Distinct node appears at all.
        if (opt.query.attrGroup.size() > 0) {
            if (input() instanceof SortAlgo) {
                testoOut = "Operator    : Distinct";
                testoOut += "\nAttributes  : ";
                for (int i = 0; i < phyProps().attributi.size(); i++)
                    testoOut += (i == 0) ? ((StringTris) phyProps().attributi.elementAt(i)).first() :
                            ", " + ((StringTris) phyProps().attributi.elementAt(i)).first();
                testoOut += "\nOrder       : ";
                if (phyProps().order.size() != 0) {
                    for (int i = 0; i < phyProps().order.size(); i++)
                        testoOut += (i == 0) ? ((StringTris) phyProps().order.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second() :
                                ", " + ((StringTris) phyProps().order.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second();
                } else testoOut += "none";
                testoOut += "\nCardinality : " + logicProps().numTuples() + " Records";
                testoOut += "\nCost        : " + phyProps().costo + " Logical Reads";
                nodo = new LTree("Distinct", testoOut);
                LTree figlio = input().toDisplay();
                figlio.makeChildOf(nodo);
            } else {
                // The input's own tree is returned in place of this node.
                nodo = input().toDisplay();
            }
        } else {
            // Without grouping, a Distinct node is always built over the input's display, using
            // this node's attributes and order.
            testoOut = "Operator    : Distinct";

            testoOut += "\nAttributes  : ";
            for (int i = 0; i < phyProps().attributi.size(); i++)
                testoOut += (i == 0) ? ((StringTris) phyProps().attributi.elementAt(i)).first() :
                        ", " + ((StringTris) phyProps().attributi.elementAt(i)).first();
            testoOut += "\nOrder       : ";
            if (phyProps().order.size() != 0) {
                for (int i = 0; i < phyProps().order.size(); i++)
                    testoOut += (i == 0) ? ((StringTris) phyProps().order.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second() :
                            ", " + ((StringTris) phyProps().order.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second();
            } else testoOut += "none";
            testoOut += "\nCardinality : " + logicProps().numTuples() + " Records";
            testoOut += "\nCost        : " + phyProps().costo + " Logical Reads";
            nodo = new LTree("Distinct", testoOut);
            LTree figlio = input().toDisplay();
            figlio.makeChildOf(nodo);
        }
        return nodo;
    }

    /**
     * Display variant that in logical mode can put a sort (tau) node above the delta node. Its
     * physical part always adds cardinality and cost when a distinct order exists.
     */
    public LTree toDisplayNUOVOMIO() {
        LTree nodo = null;
        LTree nodoDistinct = null;
        LTree figlio = null;
        String testoOut = "";
        String testoOutTau = "";
        LTree nodoTau = null;
        LTree figlioTau = null;
        testoOut = "Operator    : Distinct";
        testoOut += "\nResult Type : {(" + ResultType() + ")}";
        if (BDConnect.mostraAlberoLogico()) {
            // The tau node is added only when the query has an ORDER list (attrOrd) and the child
            // is a SortAlgo. The tau node lists attrOrd as "attribute criterion" pairs.
            if (opt.query.attrOrd.size() > 0 && input() instanceof SortAlgo) {
                testoOutTau = "Operator    : Sort";
                testoOutTau += "\nResult Type : {(" + ResultType() + ")}";
                testoOutTau += "\nOrder       : ";
                Vector order = new Vector(0, 1);
                order = opt.query.attrOrd;
                for (int i = 0; i < order.size(); i++) {
                    testoOutTau += (i == 0) ? ((StringPair) order.elementAt(i)).first() + " " + ((StringPair) order.elementAt(i)).second() :
                            ", " + ((StringPair) order.elementAt(i)).first() + " " + ((StringPair) order.elementAt(i)).second();
                }

                // Resulting shape: tau on top, delta below it, and the child's own display (the
                // SortAlgo itself, not skipped) below delta. The tau node is returned as the root.
                nodoTau = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03c4 </font>", testoOutTau);
                figlioTau = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03b4 </font>", testoOut);
                figlioTau.makeChildOf(nodoTau);
                figlio = input().toDisplay();
                figlio.makeChildOf(figlioTau);
                return nodoTau;
            } else {
                // Any other logical case gives a plain delta node over the input's display.
                nodo = new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u03b4 </font>", testoOut);

                figlio = input().toDisplay();
                figlio.makeChildOf(nodo);
                return nodo;
            }

        }

        // Algebra Fisica
        testoOut += "\nOrder       : ";
        // Alias substitution as in toDisplay: attrOrdDistinct and prjAttrs are read at the same
        // index, and an alias that differs from the order attribute replaces its name.
        Vector<StringPair> newattrOrdDistinct = new Vector(0, 1);

        for (int j = 0; j < opt.query.attrOrdDistinct.size(); j++) {
            String attrOrdDist = ((StringPair) opt.query.attrOrdDistinct.elementAt(j)).first();
            String OrdAttrOrdDist = ((StringPair) opt.query.attrOrdDistinct.elementAt(j)).second();
            String attrPrj = null;
            String attrPrjAs = null;
            if (opt.query.prjAttrs.elementAt(j) instanceof AsIdeExp) {
                attrPrj = ((AsIdeExp) opt.query.prjAttrs.elementAt(j)).getCorpo().toString();
                attrPrjAs = ((AsIdeExp) opt.query.prjAttrs.elementAt(j)).getIdeAS();
            } else {
                attrPrj = opt.query.prjAttrs.elementAt(j).toString();
                attrPrjAs = null;
            }
            if ((attrPrjAs != null) && !attrOrdDist.equals(attrPrjAs)) {
                newattrOrdDistinct.addElement(new StringPair(attrPrjAs, OrdAttrOrdDist));
            } else
                newattrOrdDistinct.addElement(new StringPair(attrOrdDist, OrdAttrOrdDist));
        }

        // A non-empty distinct order always yields a plain "Distinct" label with truncated
        // cardinality and cost, whatever the logical mode.
        if (opt.query.attrOrdDistinct.size() > 0) {
            for (int i = 0; i < newattrOrdDistinct.size(); i++)
                testoOut += (i == 0) ? newattrOrdDistinct.elementAt(i).first() + " " + newattrOrdDistinct.elementAt(i).second() :
                        ", " + newattrOrdDistinct.elementAt(i).first() + " " + newattrOrdDistinct.elementAt(i).second();

            testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
            testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";


            nodo = new LTree("Distinct", testoOut);


            figlio = input().toDisplay();


            figlio.makeChildOf(nodo);
            return nodo;

        } else {
            // With no distinct order, this branch matches toDisplay: grouping reads this node's
            // attributi and order, otherwise the input's order, and "none" is printed when the
            // order is empty.
            if (opt.query.attrGroup.size() > 0) {
                if (phyProps().order.size() != 0) {
                    for (int i = 0; i < phyProps().order.size(); i++)
                        testoOut += (i == 0) ? ((StringPair) phyProps().attributi.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second() :
                                ", " + ((StringPair) phyProps().attributi.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second();
                } else
                    testoOut += "none";
                testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
                testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
                nodo = new LTree("Distinct", testoOut);
                figlio = input().toDisplay();
                figlio.makeChildOf(nodo);
            } else {
                if (input().phyProps().order.size() != 0) {
                    for (int i = 0; i < input().phyProps().order.size(); i++)
                        testoOut += (i == 0) ? ((StringTris) input().phyProps().order.elementAt(i)).first() + " " + ((StringTris) input().phyProps().order.elementAt(i)).second() :
                                ", " + ((StringTris) input().phyProps().order.elementAt(i)).first() + " " + ((StringTris) input().phyProps().order.elementAt(i)).second();
                } else
                    testoOut += "none";
                testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
                testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
                nodo = new LTree("Distinct", testoOut);
                figlio = input().toDisplay();
                figlio.makeChildOf(nodo);
            }
        }


        return nodo;

    }

} // end DistinctAlgo
