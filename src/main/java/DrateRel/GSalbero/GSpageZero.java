package DrateRel.GSalbero;

import TorvoLor.GestorePagine.Page;

import java.util.Vector;

/**
 * Classe GSpageZero astratta che rappresenta le caratteristiche di GiST.
 */

public abstract class GSpageZero extends Page {

	private GSnodePage root;

	/**
	 * Starts at 1 in both constructors.
	 */
	private int numeroFoglie;// indica quanti "figli" ha la radice
	private int numeroChiavi;// indica quante chiavi totali ha l'indice
	private int numeroEnnuple;// indica quante tuple totali ha l'indice

	private boolean ordinato;// è ordinato o no
	private boolean unico;// l'indice è unico o no
	private boolean caricato;// è l'indice in memoria o su disco

	private int minSize;// spazio minimo che deve essere occupato
	private int maxSize;// massima quantita' di spazio
	private int minEntry;// numero minimo di entries che dovrebbe
							// contenere un nodo
	private int maxEntry;// numero massimo di entries sopportate da un
							// nodo
	private int keySize;// grandezza delle chiavi contenute nell' albero
	private Vector attributi;

	/**
	 * ordinato is not set here, so it keeps the Java default false.
	 */
	public GSpageZero() {
		numeroFoglie = 1;
		numeroChiavi = 0;
		numeroEnnuple = 0;
		this.unico = false;
		this.caricato = false;
		this.attributi = null;
	}

	/**
	 * The attribute Vector is stored as passed, not copied.
	 */
	public GSpageZero(Vector struttAttributiChiave, boolean isUnique,
			boolean isOrder) {
		/** Costruttore completo. */
		numeroFoglie = 1;
		numeroChiavi = 0;
		numeroEnnuple = 0;
		unico = isUnique;
		ordinato = isOrder;
		caricato = false;
		this.attributi = struttAttributiChiave;
	}

	/** 
	 * Get & Set. 
	 */
	public int GSPZ_getNumeroFoglie() {
		return numeroFoglie;
	}

	public int GSPZ_getNumeroChiavi() {
		return numeroChiavi;
	}

	public int GSPZ_getNumeroEnnuple() {
		return numeroEnnuple;
	}

	public boolean GSPZ_getOrdinato() {
		return ordinato;
	}

	public boolean GSPZ_getUnico() {
		return unico;
	}

	public boolean GSPZ_getCaricato() {
		return caricato;
	}

	public int GSPZ_getMaxSize() {
		return maxSize;
	}

	public int GSPZ_getMinSize() {
		return minSize;
	}

	public int GSPZ_getMinEntry() {
		return minEntry;
	}

	public int GSPZ_getMaxEntry() {
		return maxEntry;
	}

	public int GSPZ_getKeySize() {
		return keySize;
	}

	public Vector GSPZ_getAttributi() {
		return attributi;
	}
	
	public GSnodePage GSPZ_getRoot() {
		return root;
	}
    
	public void GSPZ_updOrdinato(boolean _ordinato) {
		ordinato =_ordinato;
	}

	public void GSPZ_updUnico(boolean _unico) {
		unico = _unico;
	}
	
	public void GSPZ_updCaricato(boolean _caricato) {
		caricato = _caricato;
	}
	
	public void GSPZ_updNumeroFoglie(int _numeroFoglie) {
		numeroFoglie =_numeroFoglie;
	}

	public void GSPZ_updNumeroChiavi(int _numeroChiavi) {
		numeroChiavi=_numeroChiavi;
	}
	
	public void GSPZ_updNumeroEnnuple(int _numeroEnnuple) {
		numeroEnnuple=_numeroEnnuple;
	}

	public void GSPZ_updMaxSize(int _maxSize) {
		maxSize = _maxSize;
	}
	
	public void GSPZ_updMinSize(int _minSize) {
		minSize=_minSize;
	}
	
	public void GSPZ_updMinEntry(int _minEntry) {
		minEntry=_minEntry;
	}
    
	public void GSPZ_updMaxEntry(int _maxEntry) {
		maxEntry=_maxEntry;
	}
	
	public void GSPZ_updKeySize(int _keySize) {
		keySize=_keySize;
	}
	
	public void GSPZ_updAttributi(Vector _attributi) {
		attributi=_attributi;
	}
	
	public void GSPZ_updRoot(GSnodePage _root) {
		root = _root;
	}
	
	/*
	 * Mentre per il free list, quando si deve inserire una nuova pagina nell'albero, si deve 
	 * controllare se nella lista libera essa è presente, nel caso si sfrutta quella, 
	 * altrimenti si chiama la nuova pagina dall'index file. N.B. L indexfile è diviso in pagine 
	 * e non è inizializzato. Le pagine si possono "conoscere" grazie al freeList che stina il 
	 * numero delle pagine libere o non ancora instaurate. 
	 * 
	 * Serve il metodo per aggiungere nel freeList una pagina
	 */
	public void GSPZ_addToFreeList(GSnodePage node){
		
	}

}
