package phrase;

import type.Type;

import value.NullVal;
import value.Value;

/**
 * MIN(e): the least non-NULL value of e, of the type of e; NULL when there is none.
 */
public class MinFunction extends AggregFunction {

  private Value estremo;

  public MinFunction(Expression arg) {
    super("MIN", arg, false);
  }

  protected void azzera() {
    estremo = null;
  }

  protected void aggiungi(Value v) {
    if (estremo == null || confronta(v, estremo) < 0)
      estremo = v;
  }

  public Value getResult() {
    if (estremo == null)
      return new NullVal();
    return estremo;
  }

  protected Type tipoRisultato(Type tipoArg) throws Exception {
    return tipoArg;
  }
}
