package environment;

/**
  * TypeOrVal                   
  */
abstract public class TypeOrVal {
}
