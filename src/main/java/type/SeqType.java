/*
 * Wraps a single element type, printing it in parentheses and delegating equivalence to it, so a
 * sequence of integer is equivalent to integer.
 */
package type;

/**
 * Sequenza di type
 */
public class SeqType extends Type {
	Type tipo;

	public SeqType (Type tipo) {
		this.tipo = tipo;		
	}

	public boolean isNull () {return false;}

	public String toString () {return "("+tipo+")" ;}

	public boolean isEquivTo (Type type) {
		if (tipo.isEquivTo(type)) return true;
		return false;
	}

	@Override public int size() {return 0;}
	
}
