package type;

/**
 * Tipo di NULL e dei comandi che non restituiscono relazioni.
 * E' equivalente a ogni tipo, cosi' NULL si puo' usare al posto di ogni valore.
 */
public class NullType extends TipoBase {

	public NullType() {}

	public String toString() {return "null";}

	/**
	 * This is also what lets SetOperator.check pair a NULL column with any type.
	 */
	public boolean isEquivTo(Type type) {return true;}

	public boolean isNull() {return true;}

	@Override public int size() {return 0;}
}
