/*
 * Abstract SQLCommand base whose subclasses must supply a type check against TyEnvType and an
 * evaluation against TyEnvVal.
 */
package phrase.sqlCommand;

import environment.TyEnvType;
import environment.TyEnvVal;

import type.Type;

import value.Value;

public abstract class ChangeCommand extends SQLCommand{
	public abstract Type check (TyEnvType env) throws Exception;
	public abstract Value eval(TyEnvVal env) throws Exception;
}
