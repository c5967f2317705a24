/*
 * Describes the boolean column type: it prints as "boolean", is equivalent only to another
 * BoolType, and takes its size from KSQL.BOOL_SIZE.
 */
package type;

import meldaLio.KSQL;

/**
 * Booleano
 */
public class BoolType extends TipoBase {
	
	/**
	 * Set only by the one-argument constructor; the no-argument constructor leaves it false.
	 */
	private boolean isnull;

	public BoolType (boolean isnull) {
    	this.isnull = isnull;
	}
	
	public BoolType () {}
	public String toString () {return "boolean";}
	
	public boolean isEquivTo (Type type) {
		if (!(type instanceof BoolType)) return false;
		return true;
	}

	public boolean isNull ()
	{
		if (isnull)
			return true;
		else
			return false;
	}
	
	@Override public int size() {return KSQL.BOOL_SIZE;}

}
