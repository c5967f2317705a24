/*
 * Less-or-equal on two values: integers compare by value; any other operand is cast to StrVal and
 * compared lexicographically with String.compareTo.
 */
package phrase;

import value.BoolVal;
import value.IntVal;
import value.StrVal;
import value.Value;

public class LeOp extends IntValOp
{
	public Value eval(Value a, Value b)
	{
		if (a instanceof IntVal) {
			return new BoolVal(((IntVal)a).val<=((IntVal)b).val);
		}
		else {
			int com = ((StrVal)a).val.compareTo(((StrVal)b).val);
			return new BoolVal(com<=0);
		}
	}
	public String toString() {return " <= ";}
}
