package phrase;

import type.Type;

import value.IntVal;
import value.NullVal;
import value.Value;

/**
 * SUM(DISTINCT e): the sum of the different non-NULL values of e; NULL when there is none.
 */
public class SumDistinctFunction extends AggregFunction {

  private int somma;
  private boolean vuoto;

  public SumDistinctFunction(Expression arg) {
    super("SUM", arg, true);
  }

  protected void azzera() {
    somma = 0;
    vuoto = true;
  }

  protected void aggiungi(Value v) {
    somma += ((IntVal) v).val;
    vuoto = false;
  }

  public Value getResult() {
    if (vuoto)
      return new NullVal();
    return new IntVal(somma);
  }

  protected Type tipoRisultato(Type tipoArg) throws Exception {
    return argomentoIntero(tipoArg);
  }
}
