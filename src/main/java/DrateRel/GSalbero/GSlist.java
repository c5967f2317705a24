package DrateRel.GSalbero;

/**
 * Linked list of plain Objects used by tree operations such as search results; front is null
 * exactly when the list is empty.
 */
public class GSlist {

	/**
	 * Lista utilizzata per ogni operazione che riguarda l'albero.
	 */

	private GSlistNode front;
	private GSlistNode rear;

	public GSlist() {
		/** Costruttore che istanzia front e rear a null. */
		front = null;
		rear = null;
	}

	public GSlistNode getFront() {
		return front;
	}

	/**
	 * Walks the whole chain, so the count costs time proportional to the length.
	 */
	public int getNumEntries() {
		/** Restituisce il numero di elementi della lista. */
		int numEntries = 0;
		GSlistNode i = front;
		while (i != null) {
			numEntries++;
			i = i.getNext();
		}
		return numEntries;
	}

	public Object getEntry(int index) throws ArrayIndexOutOfBoundsException {
		/**
		 * Restituisce l'oggetto "index" della lista, se esiste.
		 */
		GSlistNode i = null;
		// Bounds are checked against a fresh count, so each call walks the list twice; index -1 or
		// 3 on a list of 3 throws.
		if (index >= 0 && index <= getNumEntries() - 1) {
			i = front;
			while (index > 0) {
				index--;
				i = i.getNext();
			}
			return i.getEntry();
		} else {
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}

	public GSlistNode getRear() {
		return rear;
	}

	public boolean isEmpty() {
		/** Verifica se la lista è vuota. */
		if (front == null)
			return true;
		return false;
	}

	public boolean isNotEmpty() {
		/** Verifica esattamente il contrario di isEmpty() */
		return !this.isEmpty();
	}

	/**
	 * Removes and returns the head; returns null on an empty list. rear and the new head's prev
	 * link are left as they were.
	 */
	public Object getFirst() {
		/**
		 * Prende il primo elemento della lista e lo rimuove dalla stessa.
		 */
		if (front != null) {
			Object _entry = front.getEntry();
			front = front.getNext();
			return _entry;
		}
		return null;
	}

	public void prepend(Object _entry) {
		/** Aggiunge un determinato elemento in prima posizione della lista. */
		if (front == null) {
			// On the first insertion front and rear are the same node.
			front = new GSlistNode(_entry);
			rear = front;
		} else {
			GSlistNode temp = new GSlistNode(_entry);
			temp.setNext(front);
			front.setPrev(temp);
			front = temp;
		}
	}

	public void append(Object _entry) {
		/** Aggiunge un determinato elemento in ultima posizione della lista. */
		if (front == null) {
			front = new GSlistNode(_entry);
			rear = front;
		} else {
			GSlistNode temp = new GSlistNode(_entry);
			rear.setNext(temp);
			temp.setPrev(rear);
			rear = temp;
		}
	}

	/**
	 * Copies entries one by one, so the argument list is left unchanged; joining a list with
	 * itself would never finish, because appending keeps extending the chain being walked.
	 */
	public void join(GSlist list) {
		/**
		 * Effettua una join delle liste, di fatto una concatenazione delle
		 * stesse. La lista this sarà quella formata dalla concatenazione delle
		 * due liste.
		 */
		for (GSlistNode i = list.getFront(); i != null; i = i.getNext())
			this.append(i.getEntry());
	}

}
