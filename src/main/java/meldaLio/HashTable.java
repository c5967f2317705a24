/*
 * Keeps HashTableEntry objects in a fixed array of buckets, each a singly linked chain through
 * next, with new entries added at the head. Lookups compare properties, not just hash numbers, so
 * entries that collide in one bucket stay apart.
 */
package meldaLio;

import algoritmi.Algorithm;

public class HashTable {
    private HashTableEntry[] table;

    private int threshold;

    private float loadFactor;

    public HashTable(int initialCapacity, float loadFactor) {
        if (initialCapacity <= 0 || loadFactor <= 0.0)
            throw new IllegalArgumentException();
        this.loadFactor = loadFactor;
        table = new HashTableEntry[initialCapacity];
        threshold = (int) (initialCapacity * loadFactor);
    }

    public HashTable() {
        this(101, 0.75f);
    }

    /**
     * Clearing the sign bit before the modulo keeps negative hashes in range. With 101 buckets, -5
     * becomes 2147483643, and 2147483643 % 101 is 29.
     */
    private int getIndex(int hashNumber) {
        return (hashNumber & 0x7FFFFFFF) % table.length;
    }

    public void insert(HashTableEntry node, int hashNumber) {
        if (node == null)
            throw new NullPointerException();
        int index = getIndex(hashNumber);
        node.next = table[index];
        table[index] = node;
    }

    /**
     * Scans the whole chain and keeps the last match, which is the earliest inserted because
     * inserts go to the head. Returns null when nothing matches.
     */
    public HashTableEntry getEquivalent(Algorithm node, int hashNumber) {
        HashTableEntry result = null;

        int index = getIndex(hashNumber);
        for (HashTableEntry e = table[index]; e != null; e = e.next) {
            if (node.logicProps().isEqualTo(e.logicProp))
                if (node.isInteresting()) {
                    if (e.physicProp != null)
                        if (node.phyProps().isEqualTo(e.physicProp))
                            result = e;
                } else {
                    if (e.node == null || !e.node.isInteresting())
                        result = e;
                }

        }
        return result;
    }

    /**
     * Returns the first entry with equal logic properties that either has no physical properties
     * or holds a node that is not interesting. Otherwise it creates a placeholder entry, chains it
     * in and returns it, so the result is never null.
     */
    public HashTableEntry getCanBeReplacedBy(Algorithm node, int hashNumber) {
        int index = getIndex(hashNumber);
        for (HashTableEntry e = table[index]; e != null; e = e.next)
            if (node.logicProps().isEqualTo(e.logicProp))
                if (e.physicProp == null || !e.node.isInteresting())
                    return e;
        HashTableEntry newNode = new HashTableEntry(node.logicProps());
        newNode.next = table[index];
        table[index] = newNode;
        return newNode;
    }

    public String toString() {
        String Testo = "";
        for (int i = 0; i < table.length; i++) {
            if (table[i] != null)
                Testo = Testo + "\n" + i + "-" + table[i].toString();
        }
        return Testo;
    }
}
