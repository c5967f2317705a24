/*
 * Holds an operation code and search key for subclasses that decide whether entries match.
 */
package DrateRel.GSalbero;

public abstract class GSpredicate {
    private int operation;
    private GSkey keyValue;


    public int getOperation() {
        return operation;
    }

    public void setOperation(int _ide) {
        this.operation = _ide;
    }

    public GSkey getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(GSkey _chiaveDiRicerca) {
        this.keyValue = _chiaveDiRicerca;
    }

    /**
     * Search keeps leaf entries and enters child nodes only where this returns true.
     */
    abstract public boolean consistent (GSentry E, GS R);

}
