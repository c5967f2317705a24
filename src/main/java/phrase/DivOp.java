package phrase;

import value.IntVal;
import value.Value;

public class DivOp extends IntValOp
{
	/**
	 * Integer division, truncated toward zero as Java does (7 / 2 gives 3). Both operands must be IntVal; BinOpExp handles NULL before
	 * calling it.
	 */
	public Value eval(Value a, Value b)
	{
		// A zero divisor throws ArithmeticException, and Integer.MIN_VALUE / -1 wraps back to
		// Integer.MIN_VALUE.
		return new IntVal(((IntVal)a).val / ((IntVal)b).val);
	}
	public String toString() {return " / ";}
}
