package phrase;

import GestConc.DeadlockException;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import type.Type;

import value.Value;

import windows.MyPrintWriter;

/**
 * Radice dell'albero sintattico: sia le espressioni (Expression) sia i comandi SQL (SQLCommand,
 * quindi anche le Select usate come sottoselect) sono Phrase.
 * I metodi con un default sono quelli che una sottoselect deve offrire quando sta al posto di
 * un'espressione.
 */
public abstract class Phrase {

	public abstract Value eval(TyEnvVal venv) throws Exception;

	public abstract Type check(TyEnvType tenv) throws Exception;

	public abstract void toPrint(int dist, MyPrintWriter output);

	public abstract String toWindow(int dist);

	/** tabelle citate; una frase senza attributi non ne cita nessuna */
	public Vector conditionTable(Hashtable rifTable) {
		// Overridden by expressions that mention attributes; the union of their parts builds on
		// this empty default.
		return new Vector();
	}

	public abstract Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) throws DeadlockException;

	/** di default la frase non filtra nulla */
	public double selectivity(Hashtable rifTable) throws DeadlockException {
		return 1;
	}

	/** attributi menzionati nella frase */
	public Vector selectAttributes() {
		return new Vector();
	}

	/** funzioni di aggregazione presenti nella frase */
	public Vector getAggregFunc() {
		// Initial capacity 0, growing by one element at a time.
		return new Vector(0,1);
	}

	public boolean isAggregFunction() {
		return false;
	}

	public boolean isConst() {
		return false;
	}

	public boolean isConstWithGby(Vector attrGroup) {
		// By default a constant phrase stays constant under GROUP BY. Only phrases that mention
		// attributes need to look at attrGroup.
		return isConst();
	}
}
