/*
 * Reads the shared name table as a type environment, mapping attribute names to Type objects.
 */
package environment;

import java.util.Hashtable;
import java.util.Vector;

import meldaLio.Errors;

import type.Type;

/**
  * Dizionario                   
  */
public class TyEnvType extends TyEnv implements Cloneable {

  public TyEnvType(Hashtable env) {
    super (env);
  }

  public TyEnvType() {

  }

  /**
   * An unbound name is reported through Errors.semanticError; if that call returns, null is the
   * result.
   */
  public Type fetchIde(String name) throws Exception {

    Type t = (Type) env.get(name);
    if (t == null) {
      Errors.semanticError("Unbound attribute " + name);
      return null;
    }
    else
      return t;
  }

  public boolean exist(String name) {

    Type t = (Type) env.get(name);
    if (t == null)
      return false;
    else
      return true; 
  }

  /**
   * Removes every name in the vector in order; each element must be a String, and names that are
   * not bound are skipped silently.
   */
  public void seqElimina(Vector vector) { 
     for(int i=0; i<vector.size(); i++)
         elimina((String)vector.elementAt(i));
  }
}
