package phrase;

import value.Value;

/**
 * MIN(e): the least non-NULL value of e, of the type of e; NULL when there is none.
 */
public class MinFunction extends MaxFunction {

	public MinFunction(Expression arg) {
		super("MIN", arg);
	}

	protected void aggiungi(Value v) {
		// This is MAX with the comparison reversed; on a tie the earlier value stays.
		if (estremo == null || confronta(v, estremo) < 0)
			estremo = v;
	}
}
