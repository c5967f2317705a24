package DrateRel.GSalbero;

/**
 * Questa interfaccia definisce le costanti per tutta la gerarchia delle sottoclassi derivate
  * da GS.
  *
  * @see         DrateRel.GSalbero.GS
  */

public interface GSconstants {

	/**
  	* Grandezza di un nodo in byte (500)
   	*/

	static final int GSnodeSize = 500;

   /**
   * Grandezza di un header di un nodo in byte (46)
    */

	static final int GSnodeHeaderSize = 46;

	/**
  	* Grandezza di un header di un entry che NON e' una foglia in byte (14)
   	*/

	static final int GSentryHeaderSizeLessRid = 14;

	/**
  	* Grandezza di un header di un entry che e' una foglia in byte (14)
   	*/

	static final int GSentryHeaderSizeLessPtr = 14;

	/**
  	* Grandezza minima di un nodo (227)
   	*/

	static final int GSnodeMinSize =  227;
}
