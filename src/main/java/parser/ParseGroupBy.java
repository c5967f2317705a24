/*
 * Wraps a Select in a GroupBy, optionally followed by a Having, or with soloHaving wraps it
 * directly in a Having without grouping. The GROUP or HAVING word has already been read by the
 * caller, and the token that follows the clause is pushed back for the caller.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.Expression;
import phrase.NullConst;
import phrase.sqlCommand.GroupBy;
import phrase.sqlCommand.Having;
import phrase.sqlCommand.Select;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseGroupBy {

    public static Select parse(Select select, boolean soloHaving, Tokenizer tokens, MyPrintWriter output) throws Exception {
        Vector seqAttr=new Vector();
        Expression listConst=new NullConst();
        Vector havingConds=new Vector();
        Select newSelect;
        Vector attrGroup = new Vector();

        if(!soloHaving){
            Parser.expect(tokens, "by");

            attrGroup=ParseAttrList.parse(tokens,output);
            if(attrGroup.isEmpty())
                Errors.syntaxError("attribute", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));

            // The GroupBy is created before HAVING is looked for, so that a Having can wrap it.
            newSelect= new GroupBy(select,attrGroup,output);

            tokens.nextToken();

            if (tokens.ttype==Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals("having")){
                // The pushBack and nextToken pair leaves the token after the condition current, so
                // the final pushBack returns that token to the caller.
                Expression havingCond=ParseExpression.parse(tokens,true,true,output);
                tokens.pushBack();
                newSelect=new Having((GroupBy)newSelect,havingCond,output);
                tokens.nextToken();
            }
        }else{
            Expression havingCond=ParseExpression.parse(tokens,true,true,output);
            tokens.pushBack();
            newSelect=new Having(select, soloHaving, havingCond,output);
            tokens.nextToken();
        }

        tokens.pushBack();
        return newSelect;
    }
}
