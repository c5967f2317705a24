/*
 * Abstract base for utility commands: subclasses supply type checking and evaluation, and every
 * subclass inherits an index-selection condition that is always NullConst.
 */
package phrase.sqlCommand;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import type.Type;

import value.Value;

public abstract class UtilityCommand extends SQLCommand
{


  public abstract Type check(TyEnvType tenv) throws Exception;


  public abstract Value eval(TyEnvVal venv) throws Exception;

  public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) {
	return new NullConst();
  }
}
