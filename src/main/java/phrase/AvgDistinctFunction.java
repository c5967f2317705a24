package phrase;

/**
 * AVG(DISTINCT e): the integer average of the different non-NULL values of e; NULL when there is none.
 */
public class AvgDistinctFunction extends AvgFunction {

	public AvgDistinctFunction(Expression arg) {
		// Passes distinct as true, so the name reads AVG(DISTINCT e) and each repeated value
		// counts once.
		super(arg, true);
	}
}
