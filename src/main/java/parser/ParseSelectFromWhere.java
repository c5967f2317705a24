/*
 * Parses SELECT, then optional FROM, WHERE and GROUP BY/HAVING, wrapping the Select result layer
 * by layer: SelectOnly or SelectFrom, then SFWhere, then whatever ParseGroupBy returns. Join
 * conditions returned by the FROM parser are merged with the WHERE condition.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.AndExp;
import phrase.Expression;
import phrase.NullConst;
import phrase.sqlCommand.SFWhere;
import phrase.sqlCommand.Select;
import phrase.sqlCommand.SelectFrom;
import phrase.sqlCommand.SelectOnly;

import windows.MyPrintWriter;

public class ParseSelectFromWhere {
  /** Parse a <SELECT FROM WHERE> phrase.
   * @param output Where warning messages will be sent.
   */
  public static Select parse(Tokenizer tokens, MyPrintWriter output) throws Exception{
    Vector seqAttr = new Vector();
    Vector seqTab = new Vector();
    Expression originalCond = new NullConst(), joinCond = null;
    Select select;
    Vector joinConds = new Vector();
    Vector operators = new Vector();
    boolean soloHaving = false;
    Vector groupby = new Vector();
    Vector having = new Vector();
    boolean modifica = false;

    seqAttr = ParseSelect.parse(tokens, output);
    // ParseSelect leaves the terminator in ttype. A ';' here means there is no FROM, and it is
    // pushed back for the caller.
    if (tokens.ttype == ';') {/* SELECT senza FROM */
      tokens.pushBack();
      return  new SelectOnly(seqAttr,output);
    }
    seqTab = ParseFrom.parse(tokens, output);

    // When the FROM result ends with a Vector, its last two elements are the operator list and the
    // join-condition list. Both are removed so that seqTab keeps only the tables.
    Object ops = seqTab.lastElement(); /* operatori del from */
    if (ops instanceof Vector){
      operators = (Vector) ops;
      seqTab.remove(ops);
      joinConds = (Vector) seqTab.lastElement();
      seqTab.remove(joinConds);

      if (joinConds.size() > 0){
        // Join conditions are folded left into AndExp: [c1, c2, c3] becomes (c1 and c2) and c3.
        joinCond = (Expression) joinConds.get(0);
        int i = 1;
        while (i < joinConds.size()){
          joinCond = new AndExp(joinCond, (Expression) joinConds.get(i));
          i++;
        }
      }
    }

    select =  new SelectFrom(seqAttr, seqTab, joinConds, operators, output);
    tokens.nextToken();
    if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("where")) {
      originalCond = ParseExpression.parse(tokens, true, true, output);
      // The expression parser reads one token past the condition. Pushing it back and reading it
      // again below leaves it in ttype for the GROUP/HAVING test.
      tokens.pushBack();

      // SFWhere gets both the full condition, including any joins, and the WHERE condition alone.
      if (joinCond != null)
        select = new SFWhere(select, new AndExp(originalCond, joinCond),
                             originalCond, output);
      else
        select = new SFWhere(select, originalCond, originalCond, output);
      tokens.nextToken();
    }

    else if (joinCond != null)
      select =  new SFWhere(select, joinCond, originalCond,output);

    if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("group"))
      select = ParseGroupBy.parse(select, soloHaving, tokens, output);
    else if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("having")) {
      // HAVING without GROUP BY is signalled to ParseGroupBy through soloHaving.
      soloHaving = true;
      select = ParseGroupBy.parse(select, soloHaving, tokens, output);
    }
    // Leaves the token that ended the statement unread for the caller.
    tokens.pushBack();
    return  select;
  }
}
