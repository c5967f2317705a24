package phrase;

/**
 * COUNT(DISTINCT e): the number of different non-NULL values of e in the group.
 */
public class CountDistinctFunction extends CountFunction {

	/**
	 * The true flag marks the count as DISTINCT; the counting itself comes from CountFunction.
	 */
	public CountDistinctFunction(Expression arg) {
		super(arg, true);
	}
}
