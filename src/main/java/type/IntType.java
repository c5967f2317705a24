/*
 * Describes the integer column type: it prints as "integer", is equivalent only to another
 * IntType, and takes its size from KSQL.INTEGER_SIZE.
 */
package type;

import meldaLio.KSQL;

/**
 * Intero
 */
public class IntType extends TipoBase  {
	
	/**
	 * Set only by the one-argument constructor; the no-argument constructor leaves it false.
	 */
	private boolean isnull;

	public IntType (boolean isnull) {
    	this.isnull = isnull;
	}
	
	public IntType () {}
	public String toString () {return "integer";}

	public boolean isEquivTo (Type type) {
		if (!(type instanceof IntType)) return false;
		return true;
	}
	
	public boolean isNull ()
	{
		if (isnull)
			return true;
		else
			return false;
	}
	
	@Override public int size() {return KSQL.INTEGER_SIZE;}

}
