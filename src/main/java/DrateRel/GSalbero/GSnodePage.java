package DrateRel.GSalbero;

import TorvoLor.GestorePagine.Page;

import java.util.Vector;

/**
 * Classe che rappresenta e gestisce il nodo.
 */
public abstract class GSnodePage extends Page implements GSconstants {

	/**
	 * Vector attributes that not will be saved to disk: The Vector entries can
	 * be composed of intern elements or GSentry's children that are GSkey's
	 * children. Methods will handling the itemizing of the Vector.
	 */

	private int level; // definisce il livello del nodo
	/**
	 * Counter kept apart from entries.size(); delete() changes only the Vector, so the two can
	 * drift.
	 */
	private int numEntries = 0;// numero di elementi contenuti nel nodo
	/**
	 * minSize and maxSize are static, so setMinSize and setMaxSize change the limits of every node
	 * at once.
	 */
	private static int minSize;// spazio minimo che deve essere occupato
	private static int maxSize; // massima quantita' di spazio del nodo
	private int freeSize;// spazio libero nel nodo

	public Object parent;// genitore
	public Object brother;// fratello
	private Vector entries;// array di dimensione variabile che contiene gli
							// elementi del nodo.

	public GSnodePage() {
		entries = new Vector();
		level = 0;
		parent = null;
		brother = null;
		// freeSize is fixed from maxSize at construction; nodes built before setMaxSize keep the
		// old value.
		freeSize = maxSize - GSnodeHeaderSize; // 46 byte di header del nodo
	}

	public GSnodePage(int _level) {
		/** Costruttore completo che istanzia un nodo. */
		level = _level;
		entries = new Vector();
		parent = null;
		brother = null;
		freeSize = maxSize - GSnodeHeaderSize; 
	}

	// Tutti i get relativi ad un oggetto GSnodePage

	public GSnodePage getParent() {
		/** Restituisce il genitore del nodo. */
		return (GSnodePage) parent;
	}

	public Vector getEntries() {
		return entries;
	}

	public GSentry getEntry(int index) {
		/** Restituisce in GSentry contenuta nel nodo entries[index]. */
		return (GSentry) entries.elementAt(index);
	}

	public GSnodePage getBrother() {
		/** Restituisce il nodo fratello del nodo. */
		return (GSnodePage) brother;
	}

	public int getNumEntries() {
		/** Restituisce il numero degli elementi entries nel nodo. */
		return numEntries;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getMinSize() {
		return minSize;
	}

	/**
	 * Lo spazio libero nel nodo.
	 */
	public int getFreeSize() {
		return freeSize;
	}

	public int getLevel() {
		/** Restituisce il livello del nodo. */
		return level;
	}
	
	/**
	 * Linear scan using GSentry.equal; returns the first match, or -1.
	 */
	public int getPosition(GSentry E, GS R) {
		/** Restituisce la posizione di E nel nodo, -1 se assente. */
		int position = -1;
		for (int i = 0; i < numEntries; i++) {
			if (((GSentry) entries.elementAt(i)).equal(E, R)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Restituisce lo spazio occupato nella pagina escludendo l'header.
	 * 
	 */
	public int getSpazioOccupato() {

		// Header of 46 bytes excluded: with maxSize 4096 and freeSize 1000 the occupied space is
		// 4050 - 1000 = 3050.
		return (this.getMaxSize() - GSnodeHeaderSize)
				- this.getFreeSize();
	}
	

	/**
	 * 
	 * Ricerca un elemento all'interno dell'albero
	 */
	public GSlist search(GSpredicate q, GS R) {

		GSnodePage tempNode = null;

		// Level 0 is a leaf: matching entries are returned as they are; above it, each matching
		// child is searched recursively and its results joined.
		if (level == 0) {
			GSlist results = new GSlist();
			for (int i = 0; i < numEntries; i++)
				if (q.consistent((GSentry) entries.elementAt(i), R))
					results.append((GSentry) entries.elementAt(i));
			return results;
		} else {
			GSlist l = new GSlist();
			for (int i = 0; i < numEntries; i++)
				if (q.consistent((GSentry) entries.elementAt(i), R)) {
					tempNode = ((GSentry) entries.elementAt(i)).getPtr();
					l.join(tempNode.search(q, R));
					// The child is unpinned only after its subtree results are copied into l.
					tempNode.unpinNode();
				}
			return l;
		}
	}

	/**
	 * Compara due nodi e verifica se essi coincidono.
	 */
	public boolean like(Object p) {
		// Identity comparison, not content equality; a non-node argument throws
		// ClassCastException.
		if (this == (GSnodePage) p) {// fare attenzione altrimenti essendo un
										// puntatore l'uguaglianza non è
										// controllata!
			return true;
		}
		return false;
	}

	// metodi astratti
	/**
	 * Ritorna la chiave che rappresenta l'unione dei dati presenti nel nodo.
	 */
	public abstract GSkey union(GS R);

	/**
	 * Verifica che il nodo sia piena.
	 */
	public boolean isFull() {
		// Full only below zero, so a node may exceed its space by one entry before it counts as
		// full.
		if (freeSize < 0) // si controlla il valore negativo invece di zero, dal
							// momento che anche quando si inserisce l'ultima
							// tupla che rende la pagina piena,
							// viene dato un freeSize minore di zero.
			return true;
		return false;
	}

	/**
	 * 
	 * Verifica che lo spazio in occupato in pagina sia minore della soglia mimma
	 */
	public boolean tooFew() {
		if (this.getSpazioOccupato() < minSize)
			return true;
		return false;
	}

	public void unpinNode() {
	}

	/**
	 * Inserisce un elemento nell'albero verificando, se dovuto, la tupla piu'
	 * grande per mantenere l'ordine.
	 */
	public void insert(GSentry E, GS R) {
		GSnodePage tempNode = null;
		// In an ordered tree E goes before the first entry for which compare(E, R) is true, or at
		// the end if there is none.
		if (R.getPageZero().GSPZ_getOrdinato() == true) {// albero ordinato
			if (numEntries == 0) {
				entries.addElement(E);
				numEntries++;
				this.setFreeSize(freeSize - E.computeEntrySize(R));
				tempNode = E.getPtr();
				if (tempNode != null) {
					tempNode.setParent(this);
					tempNode.unpinNode();
				}
				return;
			}
			int insertPos = 0;
			while ((insertPos < numEntries)
					&& !(((GSentry) entries.elementAt(insertPos)).compare(E, R)))
				insertPos++;
			if (insertPos == numEntries)
				entries.addElement(E);
			else
				entries.insertElementAt(E, insertPos);
			numEntries++;
			this.setFreeSize(freeSize - E.computeEntrySize(R));

		} else {// albero non ordinato
			entries.addElement(E);
			numEntries++;
			this.setFreeSize(freeSize - E.computeEntrySize(R));

		}

		// After insertion the child node, if any, gets this node as parent and is released.
		tempNode = E.getPtr();
		if (tempNode != null) {
			tempNode.setParent(this);
			tempNode.unpinNode();
		}
	}

	/**
	 * Delete the given entry from the node.
	 */
	public void delete(int posizione) {
		// Only the Vector shrinks; numEntries and freeSize stay as they were and must be updated
		// by the caller.
		entries.removeElementAt(posizione);
	}

	/**
	 * Metodo Richiamato quando e' necessario dividere un nodo in due parti
	 * (split).
	 */
	public abstract GSnodePage pickSplit(GS R);

	/**
	 * Istruisce questo nodo ad inizializzarsi per un nuovo utilizzo, ma senza
	 * allocare ancora niente. E' in grado di puntare e definire il livello di
	 * altezza per il nuovo nodo a partire dagli argomenti.
	 */
	public abstract GSnodePage newNode(int level, GS R);



	/*****
	 * Metodi get &set
	 *******************************************************/
	public void setLevel (int _level){
		level = _level;
	}

	public void setFreeSize (int _freeSize){
		freeSize = _freeSize;
	}

	public void setNumEntries (int _numEntries){
		numEntries = _numEntries;
	}

	public void setParent (Object _parent){
		parent = _parent;
	}

	public void setBrother (Object _brother){
		brother = _brother;
	}

	public void setMaxSize (int _maxSize){
		maxSize = _maxSize;
	}

	public void setMinSize (int _minSize){
		minSize = _minSize;
	}

	public void setEntries (Vector _entries){
		entries = _entries;
	}
}
