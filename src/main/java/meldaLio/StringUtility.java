/*
 * Treats String arrays as small ordered sets compared with equals. They cover membership,
 * appending, removal, concatenation, union, dedup, difference and subset tests, plus conversion to
 * and from Vector. Each method that returns an array builds a new one, except Remove, which
 * returns its argument itself when the string is absent. Order follows first occurrence.
 * Difference and setUnion are built from isIn, Insert, setOf and the Vector converters.
 */
package meldaLio;

import java.util.Vector;

public class StringUtility {

  /**
   * str.equals is called on each element, so str must not be null when seq is non-empty; null
   * elements in seq simply never match.
   */
  public static boolean isIn(String str, String[] seq) { //controlla se la stringa è nella ennupla passata
    boolean i = false;
    int j = 0;
    while (j < seq.length & !i) {
      i = str.equals(seq[j]);
      j++;
    }
    return i;
  }

  public static String[] Insert(String str, String[] seq) { //aggiunge str in fondo a seq
    String[] newSeq = new String[seq.length + 1];
    int i;
    for (i = 0; i < seq.length; i++)
      newSeq[i] = seq[i];
    newSeq[seq.length] = str;
    return newSeq;
  }

  public static String[] Remove(String str, String[] seq) { // rimuove dall'insieme seq la stringa str
    // Only the first match is dropped: Remove("b", {a, b, c, b}) copies a, skips the first b, then
    // shifts c and b down one slot, giving {a, c, b}.
    if (isIn(str, seq)) {
      String[] newSeq = new String[seq.length - 1];
      int i = 0;
      boolean found = false;
      while ((i < seq.length) && (!found)) {
        if (str.equals(seq[i])) {
          found = true;
        }
        else {
          newSeq[i] = seq[i];
        }
        i++;
      }
      if (found) {
        while (i < seq.length) {
          newSeq[i - 1] = seq[i];
          i++;
        }
        seq = newSeq;
      }
      return newSeq;
    }
    else return seq;
  }

  public static String[] Append(String[] seq1, String[] seq2) {
    String[] newSeq = new String[seq1.length + seq2.length];
    for (int i = 0; i < seq1.length; i++)
      newSeq[i] = seq1[i];
    for (int i = 0; i < seq2.length; i++)
      newSeq[i + seq1.length] = seq2[i];
    return newSeq;
  }

  public static String[] setUnion(String[] seq1, String[] seq2) {
    // Duplicates in seq1 are removed first, then seq2 items not yet present are added in order:
    // {a, b, a} with {b, c} gives {a, b, c}.
    Vector result = arrayToVector(setOf(seq1));
    for (int i=0; i<seq2.length; i++)
      if (!result.contains(seq2[i]))
        result.addElement(seq2[i]);
    return vectorToArray(result);
  }

  public static String[] setOf(String[] seq1) {
    Vector result = new Vector();
    for (int i=0; i<seq1.length; i++)
      if (!result.contains(seq1[i]))
        result.addElement(seq1[i]);
    return vectorToArray(result);
  }

  public static boolean areEquals(String[] seq1, String[] seq2) {
    if (seq1.length != seq2.length)
      return false;
    boolean result = true;
    // The comparison is element by element and order-sensitive, so {a, b} and {b, a} are not
    // equal.
    for (int i=0; i<seq1.length; i++)
      if (!seq1[i].equals(seq2[i])) {
        result = false;
        break;
      }
    return result;
  }

  public static String[] Difference(String[] from, String[] remove) { // restituisce la sequenza ottenuta rimuovendo dalla seq from gli elementi della seq remove
    String[] newSeq = new String[0];
    for (int i = 0; i < from.length; i++)
      if (!isIn(from[i], remove)) {
        // Each kept element grows the result through Insert, which copies the whole array every
        // time; duplicates in from are kept.
        newSeq = Insert(from[i], newSeq);
      }
    return newSeq;
  }

  public static boolean isSetOf(String[] seq) { // controlla se la seq e' un insieme
    // True when seq holds no duplicate strings; an empty array counts as a set.
    if (seq.length == setOf(seq).length)
      return true;
    else
      return false;
  }

  public static boolean isSubsetOf(String[] subsetOf, String[] seq) { //SubsetOf e' uguale o sottoinsieme di seq?
    int i = 0;
    boolean verificato = true;
    // An empty subsetOf counts as a subset of anything, because the loop never runs and verificato
    // stays true.
    while ( (i < subsetOf.length) && verificato) {
      verificato = isIn(subsetOf[i], seq);
      i++;
    }
    return verificato;
  }

  public static String[] vectorToArray(Vector v) {
    String[] unArray = new String[v.size()];
    // copyInto throws ArrayStoreException if the Vector holds any element that is not a String.
    v.copyInto(unArray);
    return unArray;
  }

  public static Vector arrayToVector(String[] v) {
    Vector vett = new Vector();
    for (int i=0; i<v.length; i++)
      vett.addElement(v[i]);
    return vett;
  }

}
