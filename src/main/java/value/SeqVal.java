/*
 * Holds an ordered tuple of values in the ennupla vector and prints them comma-separated inside
 * parentheses, for example "(1,abc)". It inherits the unknown result of isEqTo3L from Value.
 */
package value;

import java.util.Vector;

public class SeqVal extends Value
{
	/**
	 * SeqVal e' usata per contenere una sequenza di valori
	 */
	public Vector 	ennupla = new Vector();

	public SeqVal (Vector ennupla) { this.ennupla = ennupla; }

	public String toString () 
	{
		String risultato="(";
		for (int i=0;i<ennupla.size();i++)
			if (i==ennupla.size()-1) risultato+=ennupla.elementAt(i)+")";
			else risultato+=ennupla.elementAt(i)+",";
		return risultato;
	}
	
	public boolean isEqTo (Value val)  
	{
	    return true;
	}
}
