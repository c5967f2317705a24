/*
 * Abstract contract for an optimizer search: subclasses build the initial tree, expand and insert
 * Operator nodes, list leaves and applicable operations, and return the chosen Algorithm from
 * optimize, with text and window renderings.
 */
package opt;

import algoritmi.Algorithm;

import java.util.Vector;

import operatori.Operator;

import meldaLio.HashTable;

public abstract class SearchStrategy {
    /**
     * Static, so the best operator is shared by all strategy instances rather than held per
     * search.
     */
    public static Operator optimum;
    public QueryInfo query;
    public OpsAndAlgosSet opsAndAlgosSet;
    public String tipoOttimizzazione;
    
    public long time = 0;
    
    public HashTable hashTable = new HashTable();
    
    public abstract void initializeTree() throws Exception;
    
    public abstract void insertNode(Operator operator);
    
    public abstract Vector getOpsToApply(Operator operator);
    
    public abstract void deleteLogicNode(Operator optimum);
    
    public abstract void expandNode(Operator operator) throws Exception;
    
    public abstract Algorithm optimize() throws Exception;    
    
    public abstract Vector leafNodes();    
    
    public abstract String toString();
    
    public abstract String toWindow();
}
