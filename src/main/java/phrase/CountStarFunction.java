package phrase;

import environment.TyEnvVal;

/**
 * COUNT(*): the number of records of the group.
 */
public class CountStarFunction extends CountFunction {

	public CountStarFunction() {
		// There is no argument expression, so accumulate is overridden and never evaluates one.
		super(null, false);
	}

	/** conta ogni ennupla del gruppo, anche con valori NULL */
	public void accumulate(TyEnvVal venv) {
		// aggiungi ignores its value, so null is enough here.
		aggiungi(null);
	}
}
