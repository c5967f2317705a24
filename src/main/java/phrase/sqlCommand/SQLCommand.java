package phrase.sqlCommand;

import GestConc.DeadlockException;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;
import phrase.Phrase;

import type.Type;

import value.Value;

/**
 * Base of every SQL statement. check type-checks the statement in tenv; eval carries it out and
 * returns the physical operator that the interpreter drives (open, next until isDone, close),
 * an empty iterator for the commands that print only a message.
 */
public abstract class SQLCommand extends Phrase {

	public abstract Type check(TyEnvType tenv) throws Exception;

	public abstract Value eval(TyEnvVal venv) throws Exception;

	/**
	 * A statement offers no condition to an index.
	 */
	public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) throws DeadlockException {
		// Subclasses that can narrow an index scan override this; NullConst is the "no condition"
		// answer, which SelectOnly and SetOperator give as well.
		return new NullConst();
	}
}
