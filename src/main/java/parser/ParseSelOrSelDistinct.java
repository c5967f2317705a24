/*
 * Checks the token after SELECT: DISTINCT is consumed and the body is parsed by
 * ParseSelDistFromWhere; any other token is pushed back and the body is parsed by
 * ParseSelectFromWhere.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.SQLCommand;
import phrase.sqlCommand.Select;

import windows.MyPrintWriter;

public class ParseSelOrSelDistinct {

    public static Select parse(Tokenizer tokens, MyPrintWriter output) throws Exception {
        String token="";
        SQLCommand parseTree;

        if(tokens.ttype==Tokenizer.TT_WORD){
             token=tokens.sval.toLowerCase();
             if(token.equals("distinct")){
                 parseTree=ParseSelDistFromWhere.parse(tokens,output);
             }else{
                 tokens.pushBack();
                 parseTree=ParseSelectFromWhere.parse(tokens,output);
             }
        }else{
             tokens.pushBack();
             parseTree=ParseSelectFromWhere.parse(tokens,output);
        }
        return (Select)parseTree;
    }
}
