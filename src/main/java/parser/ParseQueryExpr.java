/*
 * Recursive-descent parser for query expressions: a parenthesised query or a SELECT, followed by a
 * chain of UNION [ALL], INTERSECT or EXCEPT. Each right operand is parsed by parse, which runs
 * SetOpQueryExpr on it in turn, so operators nest to the right with no precedence. For example, "A
 * union B intersect C" becomes Union(A, Intersect(B, C)).
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.Except;
import phrase.sqlCommand.Intersect;
import phrase.sqlCommand.Select;
import phrase.sqlCommand.Union;
import phrase.sqlCommand.UnionAll;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.StringUtility;

import windows.MyPrintWriter;

public class ParseQueryExpr {


    public static Select parse (Tokenizer tokens, MyPrintWriter output) throws Exception {

        String token="";
        Select parseTree = null;
        Select tree = null;

        tokens.nextToken();
        // A parenthesised query is parsed recursively and can then be followed by set operators.
        if(tokens.ttype == (int) '('){
            parseTree = parse(tokens, output);
            Parser.expect(tokens, (int) ')');

            parseTree = SetOpQueryExpr(parseTree,tokens,output);
        }
        else{
        if(tokens.ttype == Tokenizer.TT_WORD){
            token = tokens.sval.toLowerCase();
            if(token.equals("select")){
                // The token after SELECT is made current so that ParseSelOrSelDistinct can check
                // it for DISTINCT.
                tokens.nextToken();

                 parseTree=ParseSelOrSelDistinct.parse(tokens,output);

                 parseTree=SetOpQueryExpr(parseTree,tokens,output);                 
             }
             else{
                Errors.syntaxError("select", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
             }                
        }
        else{
            // When the token is neither '(' nor a word, it is pushed back and null is returned.
            tokens.pushBack();
        }
        }

        return parseTree;
    }

    public static Select SetOpQueryExpr (Select parseTree, Tokenizer tokens,
                                         MyPrintWriter output )throws Exception{
        String token="";
        Select tree = null;


        tokens.nextToken();

        if(tokens.ttype==Tokenizer.TT_WORD){
            
            token=tokens.sval.toLowerCase();
            
            // The loop runs while the current word is listed in KSQL.SET_OPERATORS.
            while(StringUtility.isIn(token, KSQL.SET_OPERATORS)){
                if(token.equals("union")){
                    tokens.nextToken();
                    // The token after union is peeked to see whether it is ALL; if it is not, it
                    // is pushed back so that the right operand starts there.
                    if(tokens.ttype == Tokenizer.TT_WORD){
                        token=tokens.sval.toLowerCase();
                        if(token.equals("all")){
                            tree = parse(tokens, output);
                            parseTree=new UnionAll(parseTree, tree, output);
                        }
                        else{
                            tokens.pushBack();
                            tree = parse(tokens, output);
                            parseTree=new Union(parseTree, tree, output);
                        }
                    }
                    else{
                        tokens.pushBack();
                        tree = parse(tokens, output);
                        parseTree=new Union(parseTree, tree, output);
                    }
                }
                else{
                    if(token.equals("intersect")){
                        tree = parse(tokens, output);
                        parseTree= new Intersect(parseTree, tree, output);

                    }
                    else{
                        // Any set operator other than union or intersect is built as an Except.
                        tree = parse(tokens, output);
                        parseTree=new Except(parseTree, tree, output);
                    }
                }

                // The right operand has usually consumed any following operators already, so a
                // further pass happens only when a set-operator word is still current.
                if(tokens.nextToken() != Tokenizer.TT_WORD)
                    break;

                token=tokens.sval.toLowerCase();
            }
        }
        // The token that ended the expression is returned to the stream for the caller.
        tokens.pushBack();

        return parseTree;
    }
}
