/*
 * Describes a varchar type whose length lung also serves as its size.
 */
package type;

/**
 * Stringa
 */
public class StrType extends TipoBase {
	public int	lung;
	public boolean isnull;

	public StrType (int ncar, boolean isnull) {
    	lung = ncar;
    	this.isnull = isnull;
	}
	
	public StrType (int ncar) {
    	lung = ncar;
	}

	public StrType () {}

	public String toString () { return "varchar("+lung+")"; }

	/**
	 * Equivalence is directional: this type fits another only if its length is not larger, so
	 * varchar(5) is equivalent to varchar(10) but varchar(10) is not equivalent to varchar(5).
	 */
	public boolean isEquivTo (Type type)
	{
		if (!(type instanceof StrType)) return false;
		if (lung>((StrType)type).lung) return false;
		return true;
	}
	
	public boolean isNull ()
	{
		if (isnull)
			return true;
		else
			return false;
	}
	
	@Override public int size() { return lung;}

}
