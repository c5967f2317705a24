package phrase;

import type.Type;

import value.IntVal;
import value.NullVal;
import value.Value;

/**
 * SUM(e): the sum of the non-NULL values of e; NULL when there is none.
 */
public class SumFunction extends AggregFunction {

	private int somma;
	private boolean vuoto;

	public SumFunction(Expression arg) {
		this(arg, false);
	}

	/** per la variante DISTINCT */
	protected SumFunction(Expression arg, boolean distinct) {
		super("SUM", arg, distinct);
	}

	protected void azzera() {
		somma = 0;
		// vuoto starts true, so a group with no values gives NULL, not 0.
		vuoto = true;
	}

	protected void aggiungi(Value v) {
		// Every argument is taken as an IntVal. The running int sum wraps on overflow.
		somma += ((IntVal) v).val;
		vuoto = false;
	}

	public Value getResult() {
		if (vuoto)
			return new NullVal();
		return new IntVal(somma);
	}

	protected Type tipoRisultato(Type tipoArg) throws Exception {
		return argomentoIntero(tipoArg);
	}
}
