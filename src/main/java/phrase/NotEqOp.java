package phrase;

import value.BoolVal;
import value.IntVal;
import value.StrVal;
import value.Value;

public class NotEqOp extends IntValOp
{
	/**
	 * Integers compare by value, strings with String.compareTo; true when they differ.
	 */
	public Value eval(Value a, Value b)
	{
		if (a instanceof IntVal) {
			// Only a is tested and b is cast to the same kind, so mixed int and string operands
			// throw ClassCastException.
			return new BoolVal(((IntVal)a).val!=((IntVal)b).val);
		}
		else {
			// The comparison is case sensitive: "a" <> "A" is true.
			int com = ((StrVal)a).val.compareTo(((StrVal)b).val);
			return new BoolVal(com!=0);
		}
	}
	public String toString() {return " <> ";}
}
