package phrase;

import environment.TyEnvVal;

import type.IntType;
import type.Type;

import value.IntVal;
import value.Value;

/**
 * COUNT(*): the number of records of the group.
 */
public class CountStarFunction extends AggregFunction {

  private int conta;

  public CountStarFunction() {
    super("COUNT", null, false);
  }

  /** conta ogni ennupla del gruppo, anche con valori NULL */
  public void accumulate(TyEnvVal venv) {
    aggiungi(null);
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
