/*
 * Abstract root of the types: each gives a printable form, an equivalence test, nullability and a
 * size, while well-formedness defaults to true and, among these types, only RelType overrides it.
 */
package type;

import environment.TyEnvType;
import environment.TypeOrVal;

import java.io.Serializable;

/**
 * Type Classe Astratta
 */
public abstract class Type extends TypeOrVal implements Serializable {
	public abstract String toString ();
	
	public abstract boolean isEquivTo (Type type);
	
	public abstract boolean isNull ();
	
	public abstract int size();
	
	public boolean isWellFormed (TyEnvType tenv) throws Exception {return true;}
		
}
