/*
 * One chained slot of HashTable. It is either built from an Algorithm node, copying that node's
 * logic and physical properties, or is a placeholder holding only logic properties. Its
 * substitutes Vector collects the entries that can replace it.
 */
package meldaLio;

import algoritmi.Algorithm;
import algoritmi.PhysicProp;

import java.util.Vector;

import operatori.LogicProp;

class HashTableEntry {
    Algorithm node = null;

    LogicProp logicProp = null;

    PhysicProp physicProp = null;

    HashTableEntry next;

    Vector substitutes;

    /**
     * Entries for interesting nodes get no substitutes Vector; other entries start with an empty
     * one that grows one slot at a time.
     */
    public HashTableEntry(Algorithm phyNode) {
        node = phyNode;
        logicProp = phyNode.logicProps();
        physicProp = phyNode.phyProps();
        if (phyNode.isInteresting())
            substitutes = null;
        else
            substitutes = new Vector(0, 1);
    }

    public HashTableEntry(LogicProp logProp) {
        substitutes = new Vector(0, 1);
        logicProp = logProp;
    }

    public void substituteNode(Algorithm phyNode) {
        node = phyNode;
        logicProp = phyNode.logicProps();
        physicProp = phyNode.phyProps();
    }

    /**
     * Copies the rest of the chain recursively; substitutes becomes a shallow Vector copy whose
     * elements are shared.
     */
    protected Object clone() {
        HashTableEntry entry;
        if (node == null)
            entry = new HashTableEntry(logicProp);
        else
            entry = new HashTableEntry(node);
        entry.logicProp = logicProp;
        entry.physicProp = physicProp;
        entry.node = node;
        entry.substitutes = (Vector) substitutes.clone();
        entry.next = (next != null ? (HashTableEntry) next.clone() : null);
        return entry;
    }

    public String toString() {
        String Testo = "";
        for (HashTableEntry e = this; e != null; e = e.next)
            Testo = Testo + e.node + " % ";
        return Testo;
    }
}
