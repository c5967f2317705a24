/*
 * Describes one key attribute of the index: its position, its type ('s' for string, any other
 * value integer) and its sort order ('c' ascending, any other value descending). It is built from
 * explicit values or by reading three tokens in that order. toString writes the same three values
 * joined by '#', so a tokenizer split on '#' reads them back.
 */
package DrateRel.BTalberoPersistente;

import DrateRel.GSalbero.GSattributo;

import java.util.StringTokenizer;

public class BTattributo extends GSattributo
{
    private int posizione;
    private char tipo;   // 's' stringa, altrimenti intero
    private char criterio; // 'c' crescente, altrimenti decrescente

    public BTattributo(int _posizione, char _tipo, char _criterio)
    { posizione = _posizione;
      tipo = _tipo;
      criterio = _criterio;
    }

    public BTattributo(StringTokenizer tokenizer)
    {
        stringToBTattributo(tokenizer);
    }

    public int getPosizione()
    { return posizione; }

    public char getCriterio()
    { return criterio; }

    public char getTipo()
    { return tipo; }

    public String toString()
    {
        String terna = String.valueOf(posizione) + "#" + String.valueOf(tipo) + "#" + String.valueOf(criterio);

        return terna;
    }

    private void stringToBTattributo(StringTokenizer strDaPage)
    {
        String tipoOrdinamento;
        String tipoAttributo;

        posizione = Integer.parseInt(strDaPage.nextToken());
        tipoAttributo = strDaPage.nextToken();
        tipo = tipoAttributo.charAt(0);
        tipoOrdinamento = strDaPage.nextToken();
        criterio = tipoOrdinamento.charAt(0);
    }

}
