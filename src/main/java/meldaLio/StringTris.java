/*
 * Adds an optional third string that prefixes the first as "third.first", both in thirdAndFirst
 * and in toString, where the first part is quoted through Misc.quotedString.
 */
package meldaLio;

public class StringTris extends StringPair {

  String trd;

  public StringTris(String s1, String s2, String s3) { super(s1, s2); trd = s3; }

  public String third() { return trd; }

  public String thirdAndFirst() {
    if (trd == null) return fst;
    return trd + "." + fst;
  }

  public String toString() {
    if (trd == null) return Misc.quotedString(fst) + " " + snd;
    return trd + "." + Misc.quotedString(fst) + " " + snd;
  }

} //fine classe
