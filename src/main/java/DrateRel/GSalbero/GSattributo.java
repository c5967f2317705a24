package DrateRel.GSalbero;

/**
 * Questa classe rappresenta un attributo di una chiave.
  */

abstract public class GSattributo {

  /* Quasta classe non ha variabili istanza */
} // The end of Class Attributo
