/*
 * Base of the runtime values: by default no value is equal under isEqTo, and three-valued
 * comparison yields an unknown BoolVal.
 */
package value;

import environment.TypeOrVal;

import java.io.Serializable;

/**
 * classe Value
 */
public abstract class Value extends TypeOrVal implements Serializable{
	public String toString () {return "";}
	
	public boolean isEqTo (Value val)  {return false;}

	public BoolVal isEqTo3L (Value val) {return new BoolVal();}	
}
