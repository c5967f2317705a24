package value;

/**
 * Valore intero.
 */
public class IntVal extends Value {
	public int	val;

	public IntVal (int _val) {val = _val;}
	public String toString () { return String.valueOf(val); }

	/**
	 * Two-valued: NULL or a non-integer gives false, not unknown; isEqTo3L gives the three-valued
	 * answer.
	 */
	public boolean isEqTo (Value val) {
	    if (val instanceof IntVal)
	    	return this.val == ((IntVal)val).val;
	    else
	    	return false;
	}

	/**
	 * Unknown against NULL or a non-integer operand, as StrVal does.
	 */
	public BoolVal isEqTo3L (Value val)
	{
	    if (val instanceof IntVal)
	    	return new BoolVal(this.val == ((IntVal)val).val);
	    else
	    	return new BoolVal();
	}
}
