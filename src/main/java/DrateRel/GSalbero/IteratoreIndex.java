package DrateRel.GSalbero;

import Utility.Debug;
import Utility.Elemento;

import java.util.Vector;

public abstract class IteratoreIndex {

	public Object currentIndex;//indice da iterare
	public GSentry currentElement;//elemento corrente da iterare
	public Object currentElementPid;//in ID della prossima pagina da iterare
	public int currentElementPosition;//posizione dell'ennupla nella pagina
	public GSkey currentLeftKey;//chiave del predicato sinistro di una who(chiave_Sx,chiave_Dx)
	public GSkey currentRightKey;//chiave del predicato destro di una who(chiave_Sx,chiave_Dx)
	public GSkey chiave;
	public int searchOper;
	public GSlist entryList;
	
	/**
	 * Neither constructor sets any field, so every field starts null or 0 until a subclass assigns
	 * it.
	 */
	public IteratoreIndex(Object ind, Vector chiaveKeyLeft, Vector chiaveKeyRight) throws GSexception.InvalidKeyException {
	}
	
	
	public IteratoreIndex(Object ind, Vector key, int _searchOper) throws GSexception.InvalidKeyException {
	}
	
	
	/**
	 *Indica se l'iteratore ha terminato l'esecuzione, quindi non vi sono più elementi da 
	 *scansionare.
	 */
	public boolean IS_isDone(){
		// Prints a trace line on every call when debugging is on.
		if(Debug.level > 0)
			System.out.println("ScanIndex.isDone()");
		// Iteration is over exactly when no current element remains.
		if(this.currentElement == null)
			return true;
		else return false;
	}
	
	public abstract void IS_next();
	public abstract void IS_reset();
	/**
	 * Clears only the index and current element; the keys, position and entry list stay set.
	 */
	public void IS_close(){
		currentIndex = null;
		currentElement = null;
	}
	public abstract Elemento IS_getCurrent();

}
