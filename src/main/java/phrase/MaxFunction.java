package phrase;

import type.Type;

import value.NullVal;
import value.Value;

/**
 * MAX(e): the greatest non-NULL value of e, of the type of e; NULL when there is none.
 */
public class MaxFunction extends AggregFunction {

	protected Value estremo;

	public MaxFunction(Expression arg) {
		this("MAX", arg);
	}

	/** per MIN, che cambia solo il verso del confronto */
	protected MaxFunction(String funzione, Expression arg) {
		super(funzione, arg, false);
	}

	protected void azzera() {
		estremo = null;
	}

	protected void aggiungi(Value v) {
		// A null estremo means no value has been seen yet, so the first value is taken as is; on a
		// tie the earlier value stays.
		if (estremo == null || confronta(v, estremo) > 0)
			estremo = v;
	}

	public Value getResult() {
		// A group with no value gives NULL.
		if (estremo == null)
			return new NullVal();
		return estremo;
	}

	protected Type tipoRisultato(Type tipoArg) throws Exception {
		// MAX and MIN keep the type of their argument.
		return tipoArg;
	}
}
