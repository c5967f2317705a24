/*
 * Reads the shared name table as a value environment, mapping names to Value objects.
 */
package environment;

import java.util.Hashtable;

import value.Value;

/**
  * Dizionario                   
  */
public class TyEnvVal extends TyEnv implements Cloneable {

  public TyEnvVal(Hashtable env) {
    super (env);
  }

  public TyEnvVal() {
  }

  public Value fetchIde(String name) {
       // Unlike the type lookup, an unbound name quietly yields null.
       Value v = (Value) env.get(name);
    return v;
}

   @Override
   public String toString() {
      return env.toString();
   }

}
