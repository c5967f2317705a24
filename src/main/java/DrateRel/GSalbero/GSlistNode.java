package DrateRel.GSalbero;

/**
 * Doubly linked node; links start null and are set only by GSlist.
 */
public class GSlistNode {

	/**
	 * Classe dei nodi della lista nella classe GSlist.
	 */

	private Object entry;
	private GSlistNode next;
	private GSlistNode prev;

	public GSlistNode(Object _entry) {
		/**
		 * Quando viene creato un entry della lista, viene assegnato il valore
		 * della variabile _entry a this.entry
		 */
		entry = _entry;
		next = null;
		prev = null;
	}

	public GSlistNode getNext() {
		return next;
	}

	public GSlistNode getPrev() {
		return prev;
	}

	public Object getEntry() {
		return entry;
	}

	public void setEntry(Object _entry) {
		entry = _entry;
	}

	public void setNext(GSlistNode _next) {
		next = _next;
	}

	public void setPrev(GSlistNode _prev) {
		prev = _prev;
	}
}
