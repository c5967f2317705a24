/*
 * Holds a boolean or, when built with no argument, the unknown value of three-valued logic, marked
 * by a non-null unknown field. toString prints unknown as "null". isEqTo compares plain booleans,
 * while isEqTo3L yields unknown when either side is unknown.
 */
package value;

/********************************************************************
Tipi per la rappresentazione esplicita 
dei valori sull'albero di derivazione.
 ********************************************************************/

public class BoolVal extends Value
{
	public boolean	val;
    private String unknown = null;
	
	public BoolVal (boolean _val) {val = _val;}
	
	/**
	 * An unknown BoolVal leaves val false, so isTrue reports false for it.
	 */
	public BoolVal () {unknown = "unknown";}
	
	public boolean isUnknown()
	{
		if (unknown != null)
			return true;
		else
			return false;
	}
    public boolean isTrue() {return val;}
	public String toString () 
    {
        if (unknown != null)
                return "null";
        else
                return String.valueOf(val);
        }
    
    public boolean isEqTo (Value val)  
    {
	    if (val instanceof BoolVal)
	    	if (this.val == ((BoolVal)val).val) 
						return true;
					else
						return false;
				else return false;
    }

    /**
     * Unknown on either side gives unknown, and a non-BoolVal argument gives false rather than
     * unknown.
     */
    public BoolVal isEqTo3L (Value val)
	{
    	if (this.isUnknown()) return new BoolVal();

    	if (val instanceof BoolVal) 
    		if ((((BoolVal)val).isUnknown()))
    			return new BoolVal();
    		else
    			return new BoolVal(this.val == ((BoolVal)val).val);
    	else
    		return new BoolVal(false);
	}
}
