/*
 * A serializable pair of strings whose second part can be replaced; toString joins both with a
 * space, or returns only the first when the second is null.
 */
package meldaLio;

import java.io.Serializable;

public class StringPair implements Serializable {

  String fst;
  String snd;

  public StringPair(String s1, String s2) { fst = s1; snd = s2; }

  public StringPair() { }

  public String toString() {
    if (snd == null)
      return fst;
    return fst + " " + snd;
  }

  public String first() { return fst; }

  public String second() { return snd; }

  public void updSecond(String x) {
    snd = x;
  }
}
