/*
 * Wraps a Java string. isEqTo compares the text exactly with equals, and isEqTo3L gives true or
 * false against another StrVal but unknown against anything else.
 */
package value;

public class StrVal extends Value {
	public String	val;

	public StrVal (String _val) {val = _val;}
	public String toString () { return val; }

	public boolean isEqTo (Value val) {
	    if (val instanceof StrVal)
	    	return this.val.equals((String)((StrVal)val).val);
	    else
	    	return false;
	}
	
	public BoolVal isEqTo3L (Value val)
	{
	    if (val instanceof StrVal)
	    	return new BoolVal(this.val.equals((String)((StrVal)val).val));
	    else
	    	return new BoolVal();
	}
}
