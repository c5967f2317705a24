package meldaLio;

import java.util.Vector;

/**
 * Contiene metodi più generali, specifici per la ricerca di duplicati e verifiche
 * nei vettori utilizzati nelle query
 */

public class VectorUtility {

    /**
     * Returns a new vector holding all of v1, then all of v2, with duplicates kept; neither input
     * is changed.
     */
    public static Vector Append(Vector v1, Vector v2) {
        Vector v = new Vector();
        for (int i = 0; i < v1.size(); i++)
            v.addElement(v1.elementAt(i));
        for (int i = 0; i < v2.size(); i++)
            v.addElement(v2.elementAt(i));
        return v;
    }


    /**
     * Keeps seq1's order with its repeats dropped, then adds seq2 elements not yet present. For
     * example, (a,b,a) and (b,c) give (a,b,c).
     */
    public static Vector setUnion(Vector seq1, Vector seq2) {
        Vector result = VectorUtility.setOf(seq1);
        for (int i = 0; i < seq2.size(); i++) {
            if (!result.contains(seq2.elementAt(i)))
                result.addElement(seq2.elementAt(i));
        }
        return result;
    }

    public static Vector setOf(Vector seq) {
    /* Returns the elements of the vector without repetitions, in their original order. */

        Vector result = new Vector();
        // Membership uses equals through contains, so the first occurrence wins.
        for (int i = 0; i < seq.size(); i++) {//ritorna unico set
            if (!result.contains(seq.elementAt(i)))
                result.addElement(seq.elementAt(i));
        }
        return result;
    }

    public static boolean areEquals(Vector seq1, Vector seq2) {
        return StringUtility.areEquals(StringUtility.vectorToArray(seq1), StringUtility.vectorToArray(seq2));
    }

    public static Vector Difference(Vector from, Vector remove) {

        String[] newSeq = StringUtility.Difference(StringUtility.vectorToArray(from), StringUtility.vectorToArray(remove));
        return StringUtility.arrayToVector(newSeq);
    }

    public static boolean isSetOf(Vector seq) {

        //Returns true if the vector has only unique terms (no repetition at all).
        return StringUtility.isSetOf(StringUtility.vectorToArray(seq));
    }

    public static boolean isSubsetOf(Vector subsetOf, Vector seq) {
    /* Returns true if every element de subsetOf occurs in seq */
        return StringUtility.isSubsetOf(StringUtility.vectorToArray(subsetOf), StringUtility.vectorToArray(seq));
    }

    /**
     * For example, (a, b) gives "(a, b)", while an empty vector gives "" with no parentheses.
     * Elements must be Strings.
     */
    public static String attrsList(Vector seq) {//creo la lista (attributo1, attributo2, attributo3,..)

        if (seq.isEmpty())
            return "";
        String result = "(" + (String) seq.elementAt(0);
        for (int i = 1; i < seq.size(); i++) {
            result += ", " + (String) seq.elementAt(i);
        }
        result += ")";
        return result;
    }

    /**
     * Stops at the first element of vect1 found in vect2. False if either vector is empty.
     */
    public static boolean ifIntersect(Vector vect1, Vector vect2) throws Exception {
        boolean trovato = false;
        String element;
        int i = 0;
        while (i < vect1.size() && !trovato) {
            element = (String) vect1.elementAt(i);
            trovato = vect2.contains(element);
            i++;
        }
        return (trovato);
    }

    /**
     * Every element must be a StringPair, otherwise the cast throws ClassCastException.
     */
    public static Vector stringPairVectToStrFstVect(Vector seq) {
        Vector result = new Vector();

        for (int i = 0; i < seq.size(); i++) {
            result.addElement(((StringPair) seq.elementAt(i)).first());
        }
        return result;
    }
}
