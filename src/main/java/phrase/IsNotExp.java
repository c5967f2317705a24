package phrase;

import GestConc.DeadlockException;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import type.BoolType;
import type.Type;

import value.BoolVal;
import value.NullVal;
import value.Value;

import windows.MyPrintWriter;

//////////////////////////////////////////////////TITOLO ISNOTEXPRESSION

/**
 * "a IS NOT NULL", the mirror of IsExp: true exactly when a is not NULL, never unknown. The
 * tables, attributes and join tests are those of IsExp; the equality-like members of IsExp
 * (getTabellaLegami, isAndOfEqual, isOrOfSimpleEqual) do not hold for IS NOT.
 */
public class IsNotExp extends IsExp{

	public IsNotExp(Expression a, Phrase b)
	{
		super(a, b);
	}

	//////////////////////////////////////////////////////////////////////stringa
	public String toString()
	{
		return a.toString()+" IS NOT "+b.toString();
	}

	//////////////////////////////////////////////////////////////////////toPrint
	public void toPrint(int dist, MyPrintWriter output)
	{
		output.append(a.toString());
		output.append(" IS NOT " + b.toString());
	}

	public String toWindow(int dist){
		return a.toString() + " IS NOT " + b.toString();
	}

	//////////////////////////////////////////////////////////////////////valutazione
	public Value eval(TyEnvVal venv) throws Exception
	{
		Value aVal = a.eval(venv);
		// Only a NullVal gives false; every other value gives true, so the result is never
		// unknown.
		if(aVal instanceof NullVal)
			return new BoolVal(false);
		else
			return new BoolVal(true);
	}

	//////////////////////////////////////////////////////////////////////controlloerrori
	public Type check(TyEnvType tenv) throws Exception{
		// exprType is set after the IsExp check, so whatever the super call stored there is
		// replaced by the boolean type.
		Type t = super.check(tenv);
		exprType = new BoolType();
		return t;
	}

	//////////////////////////////////////////////////////////////////////calcolaselectivity
	/**
	 * The complement of the IS NULL estimate.
	 */
	public double selectivity(Hashtable rifTable) throws DeadlockException{
		// For example, an IS NULL estimate of 0.05 gives 0.95.
		return 1 - super.selectivity(rifTable);
	}

	/**
	 * An index holds no NULL keys to look up.
	 */
	public Expression selectConditionIndex(Vector TabEv, String index, Vector attributi,Hashtable rifTable) {
		return new NullConst();
	}

	//////////////////////////////////////////////////////////////////////attributoevidenza
	public Vector getAttribute() {
		// This is the same list as selectAttributes.
		return selectAttributes();
	}

	/** IS NOT binds no attribute to a value */
	public Vector getTabellaLegami() {
		return new Vector(0,1);
	}

	/**
	 * IS NOT NULL is not an equality, so it never counts as part of an AND of equalities.
	 */
	public boolean isAndOfEqual() {
		return false;
	}

	/**
	 * For the same reason, it is never an OR of simple equalities.
	 */
	public boolean isOrOfSimpleEqual() {
		return false;
	}
}
