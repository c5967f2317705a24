/*
 * Links one Algorithm node to a HashTable, computing the node's logical and physical hash numbers
 * once at construction. Nodes whose isInteresting is true are filed under the physical hash,
 * others under the logical one. getMatch finds an equivalent entry and caches it in match, which
 * insert, substitute, delete and getSubstitute then work on, so getMatch must run first.
 */
package meldaLio;

import algoritmi.Algorithm;

import java.util.Vector;

public class HashMember {
    private HashTable hashTable;

    private int logHashNumber;

    private int phyHashNumber;

    private Algorithm node;

    private HashTableEntry match = null;

    private Vector substitutes = null;

    private HashTableEntry toBeReplaced = null;

    public HashMember(HashTable ht, Algorithm node) {
        hashTable = ht;
        this.node = node;
        logHashNumber = node.logicProps().hashCode();
        phyHashNumber = node.phyProps().hashCode();
    }

    /**
     * Cached after the first lookup; a node that is not interesting gets null without the table
     * being touched. The returned node can be null when the table had to create a placeholder
     * entry.
     */
    public Algorithm getToBeReplaced() {
        if (toBeReplaced != null)
            return toBeReplaced.node;
        if (node.isInteresting()) {
            toBeReplaced = hashTable.getCanBeReplacedBy(node, logHashNumber);
            return toBeReplaced.node;
        }
        return null;
    }

    public Algorithm getMatch() {
        int number = node.isInteresting() ? phyHashNumber : logHashNumber;
        match = hashTable.getEquivalent(node, number);
        if (match != null)
            return match.node;
        return null;
    }

    /**
     * Needs a non-null match. The first call takes match's own substitutes Vector, then removes
     * and returns its first element. Later calls remove and return the last non-null element, so
     * the removals change match's list too.
     */
    public Algorithm getSubstitute() {
        if (substitutes == null) {
            substitutes = match.substitutes;
            if (substitutes == null)
                return null;
            if (substitutes.size() == 0)
                return null;
            Algorithm newNode = ((HashTableEntry) substitutes.elementAt(0)).node;
            substitutes.removeElement(substitutes.elementAt(0));
            return newNode;
        } else {
            HashTableEntry sostituto = null;
            for (int i = 0; i < substitutes.size(); i++) {
                if (substitutes.elementAt(i) != null)
                    sostituto = (HashTableEntry) substitutes.elementAt(i);
            }
            if (sostituto == null)
                return null;
            Algorithm newNode = sostituto.node;
            substitutes.removeElement(sostituto);
            return newNode;
        }
    }

    public void insert() {
        int number = node.isInteresting() ? phyHashNumber : logHashNumber;
        if (match == null) {
            match = new HashTableEntry(node);
            hashTable.insert(match, number);
            // The new entry is also added to the substitutes of its logical entry, so it can later
            // be offered as a replacement.
            if (node.isInteresting()) {
                toBeReplaced = hashTable.getCanBeReplacedBy(node, logHashNumber);
                toBeReplaced.substitutes.addElement(match);
            }
        } else
            match.substituteNode(node);
    }

    public void substitute() {
        match.substituteNode(node);
    }

    public void delete() {
        match.node = null;
        match.physicProp = null;
    }

    public void deleteToBeReplaced() {
        toBeReplaced.node = null;
        toBeReplaced.physicProp = null;
    }
}
