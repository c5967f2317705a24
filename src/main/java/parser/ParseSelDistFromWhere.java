/*
 * Parses the body of SELECT DISTINCT: the select list, FROM, an optional WHERE and an optional
 * GROUP BY or HAVING. The result is wrapped in a SelectDistinct. ON conditions from the FROM list
 * are joined with AND and merged with the WHERE condition.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.AndExp;
import phrase.Expression;
import phrase.NullConst;
import phrase.sqlCommand.SFWhere;
import phrase.sqlCommand.Select;
import phrase.sqlCommand.SelectDistinct;
import phrase.sqlCommand.SelectFrom;

import windows.MyPrintWriter;

public class ParseSelDistFromWhere {

    
    public static SelectDistinct parse (Tokenizer tokens, MyPrintWriter output) throws Exception{

        Select selDistinct;

        Vector seqAttr = new Vector();
        Vector seqTab = new Vector();
        Expression originalCond= new NullConst(),joinCond=null;
        Vector orderConds= new Vector();
        Vector havingConds= new Vector();
        Vector joinConds= new Vector();
        Vector operators= new Vector();

        seqAttr=ParseSelect.parse(tokens, output);

        seqTab=ParseFrom.parse(tokens, output);

        // The two Vectors added by ParseFrom are removed from the end: operator flags first, then
        // join conditions.
        Object ops=seqTab.lastElement();
        if(ops instanceof Vector){
            operators=(Vector)ops;
            seqTab.remove(ops);

            joinConds=(Vector)seqTab.lastElement();
            seqTab.remove(joinConds);

            // The join conditions are folded from the left, so c1, c2, c3 becomes And(And(c1, c2),
            // c3).
            if(joinConds.size()>0){
                joinCond=(Expression)joinConds.get(0);
                for(int i=1;i<joinConds.size();i++){
                    joinCond=new AndExp(joinCond,(Expression)joinConds.get(i));
                }
            }
        }

        selDistinct=new SelectFrom(seqAttr, seqTab,joinConds,operators, output);

        tokens.nextToken();

        if(tokens.ttype==Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals("where")){

            originalCond= ParseExpression.parse(tokens,true,true,output);
            tokens.pushBack();
            
            // SFWhere receives the combined condition used for filtering, and separately the WHERE
            // condition as written.
            if(joinCond!=null){
                selDistinct=new SFWhere(selDistinct,new AndExp(originalCond,joinCond)
                                    , originalCond, output);
            }
            else{
                selDistinct=new SFWhere(selDistinct,originalCond, originalCond, output);
            }            
            tokens.nextToken();
        }
        else{
            if(joinCond!=null){
                // Without WHERE but with joins, originalCond stays the NullConst it was set to at
                // the start.
                selDistinct=new SFWhere(selDistinct,joinCond,originalCond, output);
            }                
        }
        
        // GROUP leads to parsing "by"; a bare HAVING is handled through the soloHaving flag.
        if(tokens.ttype==Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals("group"))
            selDistinct=ParseGroupBy.parse(selDistinct,false,tokens,output);
        else if(tokens.ttype==Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals("having"))
            selDistinct=ParseGroupBy.parse(selDistinct,true,tokens,output);

        // The token after the last clause is returned for the caller.
        tokens.pushBack();

        SelectDistinct sd= new SelectDistinct(selDistinct, false, output);
        return sd;
    }
}
