/*
 * Parses a select list up to FROM or ';' and returns its items as a Vector. A bare identifier is
 * kept as it is, an expression followed by AS gets that name, and any other expression is wrapped
 * in AsIdeExp. A leading '*' returns an empty Vector and requires FROM next.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseSelect {

    public static Vector parse(Tokenizer tokens, MyPrintWriter output) throws Exception {
        boolean SemicolonOrFrom=false;
        Vector seqAttr= new Vector();
        Expression ideAttr;
        String token="";

        tokens.nextToken();
        if (tokens.ttype!=(int)'*'){

            tokens.pushBack();

            while(!SemicolonOrFrom){
                // The code that follows expects ParseExpression to leave the token after the
                // expression current.
                ideAttr=ParseExpression.parse(tokens,true,false, output);


                // A comma stores the item, and the loop goes on to parse the next expression.
                if(tokens.ttype==','){
                    if(ideAttr instanceof IdeExp)
                        seqAttr.addElement(ideAttr);
                    else
                        seqAttr.addElement(new AsIdeExp(ideAttr));
                    continue;
                }

                if(tokens.ttype==Tokenizer.TT_WORD){
                    token=tokens.sval.toLowerCase();
                
                    if(token.equals("as")){

                        // The alias must be a word, and it must also pass Parser.isIde before it
                        // is used.
                        tokens.nextToken();
                        if(tokens.ttype!=Tokenizer.TT_WORD)
                            Errors.syntaxError("attrName", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));

                        token=tokens.sval;
                        if(Parser.isIde(token)){
                            ideAttr=new AsIdeExp(token, ideAttr);
                            seqAttr.addElement(ideAttr);

                            tokens.nextToken();
                            // After an alias, FROM or ';' ends the list; any other token goes back
                            // to the loop.
                            if(isSemicolonOrFrom(tokens))return seqAttr;
                            continue;
                        }
                    }
                    else{
                        // FROM stores the last item and ends the list, with FROM already consumed.
                        if(token.equals("from") ){
                            if(ideAttr instanceof IdeExp)
                                    seqAttr.addElement(ideAttr);
                                
                            else
                                seqAttr.addElement(new AsIdeExp(ideAttr));

                            return seqAttr;
                        }
                        else
                            Errors.syntaxError(", as or from", token);
                    }
                }
                
                // A ';' also ends the list, without FROM.
                if(tokens.ttype==';'){
                    if(ideAttr instanceof IdeExp)
                        seqAttr.addElement(ideAttr);
                    else
                        seqAttr.addElement(new AsIdeExp(ideAttr));
                    
                    return seqAttr;
                }
                else Errors.syntaxError(", as, from or ;", new Character((char)tokens.ttype).toString());

            }
        }
        else
            Parser.expect(tokens, "from");
        return seqAttr;
    }

    /**
     * Returns true for ';' or for the word from in any letter case.
     */
    public static boolean isSemicolonOrFrom(Tokenizer tokens) throws Exception{
        if( tokens.ttype != ';' ){
            if((tokens.ttype!=Tokenizer.TT_WORD || !tokens.sval.toLowerCase().equals("from")))
                return false;
        }
        return true;
    }


}
