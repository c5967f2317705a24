package phrase;

import type.Type;

import value.IntVal;
import value.NullVal;
import value.Value;

/**
 * AVG(e): the integer average of the non-NULL values of e; NULL when there is none.
 */
public class AvgFunction extends AggregFunction {

	private int somma;
	private int conta;

	public AvgFunction(Expression arg) {
		this(arg, false);
	}

	/** per la variante DISTINCT */
	protected AvgFunction(Expression arg, boolean distinct) {
		super("AVG", arg, distinct);
	}

	protected void azzera() {
		somma = 0;
		conta = 0;
	}

	protected void aggiungi(Value v) {
		// The cast relies on check having accepted only integer (or NULL) arguments. NULL values
		// never reach aggiungi.
		somma += ((IntVal) v).val;
		conta++;
	}

	public Value getResult() {
		// media intera, come il tipo integer del risultato
		if (conta == 0)
			return new NullVal();
		// Division truncates, e.g. the values 1, 2, 2 give 5 / 3 = 1.
		return new IntVal(somma / conta);
	}

	protected Type tipoRisultato(Type tipoArg) throws Exception {
		return argomentoIntero(tipoArg);
	}
}
