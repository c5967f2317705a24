/*
 * Represents a null value: under isEqTo it equals only another NullVal, while isEqTo3L always
 * returns unknown.
 */
package value;

import Utility.K;

public class NullVal extends Value {

	public String toString() {
		return K.NULL_FLD;
	}
	
	public boolean isEqTo(Value val) {
		if (val instanceof NullVal)
			return true;
		else
			return false;
	}
	
	public BoolVal isEqTo3L (Value val)
	{
		return new BoolVal();
	}
}
