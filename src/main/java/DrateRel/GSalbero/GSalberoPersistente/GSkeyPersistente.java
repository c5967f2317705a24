/*
 * Abstract key that subclasses parse from tokens; its base toString returns an empty string.
 */
package DrateRel.GSalbero.GSalberoPersistente;

import DrateRel.GSalbero.GSkey;

import java.util.StringTokenizer;
import java.util.Vector;


public abstract class GSkeyPersistente extends GSkey {

public abstract void stringToGSkey (StringTokenizer st, Vector attributi );

public String toString() { return ""; }

}
