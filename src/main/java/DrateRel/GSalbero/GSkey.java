package DrateRel.GSalbero;

/**
 *  SEARCHABLE KEYS FOR GS INDEXES MUST INHERIT THIS BASE CLASS.
 *  It is possible to write more "efficient" versions of some or all
 *  the virtual methods,  since they are sufficiently general for
 *  at least variable length keys.
 **/

public abstract class GSkey implements GScomparable{
	
	/**
	 * Key size comes from the index's page zero, so all keys of one tree report the same size
	 * unless a subclass overrides this.
	 */
	public int computeKeySize (GS R){
		return R.getPageZero().GSPZ_getKeySize();
	}

	/**
	 * Default secondary comparison always answers 1 and never "less than"; subclasses with a
	 * secondary order must override both.
	 */
	public int sec_compares (GScomparable rhs, GS R) {return  1;}
    public boolean sec_lessThan (GScomparable rhs, GS R) {return  false;}
	 
	 
}
