/*
 * Abstract binary operator on two `Value`s, whose subclasses implement `eval` and `toString`.
 * `mkIntValOp` maps a one-character code to an operator, `isCompareOp` separates comparisons from
 * arithmetic, and `Inverti` gives a comparison's logical negation.
 */
package phrase;

import value.Value;

//////////////////////////////////////////////////TITOLO intValOP
public abstract class IntValOp {
    //////////////////////////////////////////////////////////////////////valutazione

public abstract Value eval (Value v1, Value v2);

    //////////////////////////////////////////////////////////////////////stringa

public abstract String toString();

    //////////////////////////////////////////////////////////////////////creaintValOp

  public static IntValOp mkIntValOp(char ch) {
    // 'l' stands for <= and 'd' for <>. Any character not listed yields `GeOp`, so >= needs no
    // code of its own.
    switch(ch) {
      case '-' : return new MinusOp();
      case '*' : return new TimesOp();
      case '/' : return new DivOp();
      case '>' : return new GtOp();
      case '<' : return new LtOp();
      case '=' : return new EqOp();
      case 'l' : return new LeOp();
      case 'd' : return new NotEqOp();
      default: return new GeOp();
    }
  }

  public static boolean isCompareOp(IntValOp o)
  {
    // Every operator other than minus, times and divide counts as a comparison.
    if((o instanceof MinusOp)||(o instanceof TimesOp)||(o instanceof DivOp))
      return false;
    else
      return true;
  }

  /**
   * Negates a comparison: < becomes >=, > becomes <=, = becomes <>, and the reverse. Any other
   * operator is returned as the same instance.
   */
  public static IntValOp Inverti(IntValOp operando)
  {
    if(operando instanceof LtOp)
      return new GeOp();
    if(operando instanceof GtOp)
      return new LeOp();
    if(operando instanceof LeOp)
      return new GtOp();
    if(operando instanceof GeOp)
      return new LtOp();
    if(operando instanceof EqOp)
      return new NotEqOp();
    if(operando instanceof NotEqOp)
      return new EqOp();
    return operando;

  }
}
