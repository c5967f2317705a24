package phrase;

import type.IntType;
import type.Type;

import value.IntVal;
import value.Value;

/**
 * COUNT(DISTINCT e): the number of different non-NULL values of e in the group.
 */
public class CountDistinctFunction extends AggregFunction {

  private int conta;

  public CountDistinctFunction(Expression arg) {
    super("COUNT", arg, true);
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
