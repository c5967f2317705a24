/*
 * Keeps a mutable map from names to bound objects in a Hashtable, which the subclasses read as
 * types or as values. Callers fill it with add or extend and remove entries with elimina. clone
 * gives a copy whose bindings can change without touching the original.
 */
package environment;

import java.util.Hashtable;
import java.util.Vector;

/**
  * Dizionario                   
  */
public class TyEnv implements Cloneable {

  Hashtable env;

  public TyEnv(Hashtable env) {
    this.env = env;
  }

  public TyEnv() {
    this(new Hashtable());
  }

  /**
   * Hashtable refuses null keys and values with a NullPointerException, so a name cannot be bound
   * to null; binding a name again replaces its old bound.
   */
  public void add(String name, TypeOrVal bound) {
    env.put(name, bound);
  }

  //associa a ogni nome di names il bound nella stessa posizione di bounds
  public void extend(Vector names, Vector bounds) {
     // Walks by position, so bounds needs at least as many elements as names; any extra bounds are
     // ignored.
     int n = names.size();
     for (int i = 0; i < n; i++)
	env.put(names.elementAt(i), bounds.elementAt(i));
  }    

  public void clear(){
    // Swaps in a fresh table rather than emptying the old one, so a Hashtable handed to the
    // constructor keeps its entries.
    env = new Hashtable();
  }

  public boolean emptyEnv() {
     return env.isEmpty();
  }

  @Override
  public synchronized Object clone() {
    try {
      TyEnv ret = (TyEnv) super.clone();
      // Hashtable.clone is shallow: the copy has its own table but shares the bound objects.
      ret.env = (Hashtable) env.clone();
      return ret;
    } catch (Exception e) {
      System.err.println("Errore mentre eseguo il metodo 'clone()' " + e);
      return null;
    }
  }
  public void elimina(String name) { 
     env.remove(name);
  }

}
