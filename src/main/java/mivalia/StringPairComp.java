package mivalia;

import java.io.Serializable;

/**
 *
 * A class with two strings and a method to compare them.
 */
public class StringPairComp implements Serializable, Comparable<StringPairComp> {
    String fst;
    String snd;

    /**
     *
     * This method compare two StringPairComp.
     *
     */
    @Override
    public int compareTo(final StringPairComp sp) {
        // A null argument compares as greater, so nulls sort after every pair.
        if (sp == null) {
            return -1;
        }
        // Pairs order by the first string, then the second. For example, ("a","z") comes before
        // ("b","a"). fst and snd must be non-null here.
        if (this.fst.compareTo(sp.first()) == 0) {
            return this.snd.compareTo(sp.second());
        } else {
            return this.fst.compareTo(sp.first());
        }
    }

    /**
     *
     * This method compare if the StringPairComp are equals.
     *
     */
    public boolean equals(final StringPairComp sp) {
        // Equality means compareTo returns 0.
        if (this.compareTo(sp) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * This method compare if the StringPairComp are equals.
     *
     */
    @Override
    public boolean equals(final Object sp) {
        if (this.compareTo((StringPairComp) sp) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * StringPairComp constructor.
     *
     * @param s1
     *            First String
     * @param s2
     *            Second String
     */
    public StringPairComp(final String s1, final String s2) {
        this.fst = s1;
        this.snd = s2;
    }

    /**
     * constructor
     */
    public StringPairComp() {

    }

    /**
     *
     * This method pass the pair to String.
     *
     */
    @Override
    public String toString() {
        // The second string is optional. ("EMP", null) prints "EMP", and ("EMP", "E") prints "EMP
        // E".
        if (this.snd == null) {
            return this.fst;
        } else {
            return this.fst + " " + this.snd;
        }
    }

    /**
     *
     * This method return the first string of the pair.
     *
     * @return the first string of the pair.
     */
    public String first() {
        return this.fst;
    }

    /**
     *
     * This method return the second string of the pair.
     *
     * @return the second string of the pair.
     */
    public String second() {
        return this.snd;
    }

    /**
     *
     * This method update the second string of the pair.
     *
     * @param x
     *            The string to substitute for the old second string.
     */
    public void updSecond(final String x) {
        this.snd = x;
    }
}
