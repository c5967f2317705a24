package phrase;

import value.IntVal;
import value.Value;

public class TimesOp extends IntValOp
{
	/**
	 * Integer product. Both operands must be IntVal; BinOpExp handles NULL before
	 * calling it.
	 */
	public Value eval(Value a, Value b)
	{
		// Java int multiplication wraps on overflow: 65536 * 65536 gives 0.
		return new IntVal(((IntVal)a).val * ((IntVal)b).val);
	}
	public String toString() {return " * ";}
}
