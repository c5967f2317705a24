package phrase;

import type.IntType;
import type.Type;

import value.IntVal;
import value.Value;

/**
 * COUNT(e): the number of non-NULL values of e in the group.
 */
public class CountFunction extends AggregFunction {

  private int conta;

  public CountFunction(Expression arg) {
    super("COUNT", arg, false);
  }

  protected void azzera() {
    conta = 0;
  }

  protected void aggiungi(Value v) {
    conta++;
  }

  public Value getResult() {
    return new IntVal(conta);
  }

  protected Type tipoRisultato(Type tipoArg) throws Exception {
    return new IntType();
  }
}
