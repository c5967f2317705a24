package phrase;

import type.IntType;
import type.Type;

import value.IntVal;
import value.Value;

/**
 * COUNT(e): the number of non-NULL values of e in the group.
 */
public class CountFunction extends AggregFunction {

	private int conta;

	public CountFunction(Expression arg) {
		this(arg, false);
	}

	/** per COUNT(DISTINCT e) e COUNT(*) */
	protected CountFunction(Expression arg, boolean distinct) {
		super("COUNT", arg, distinct);
	}

	/**
	 * After azzera with no aggiungi call, getResult gives 0, not NULL as MAX does.
	 */
	protected void azzera() {
		conta = 0;
	}

	/**
	 * The value itself is ignored; each call adds one.
	 */
	protected void aggiungi(Value v) {
		conta++;
	}

	public Value getResult() {
		return new IntVal(conta);
	}

	protected Type tipoRisultato(Type tipoArg) throws Exception {
		return new IntType();
	}
}
