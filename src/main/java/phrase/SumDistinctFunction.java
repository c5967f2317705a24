package phrase;

/**
 * SUM(DISTINCT e): the sum of the different non-NULL values of e; NULL when there is none.
 */
public class SumDistinctFunction extends SumFunction {

	public SumDistinctFunction(Expression arg) {
		// true selects the DISTINCT variant through SumFunction's protected constructor.
		super(arg, true);
	}
}
