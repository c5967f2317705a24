/*
 * Parses a FROM list of table names, each with an optional correlation name, separated by commas
 * or JOIN. After a table reached through JOIN, it requires ON and parses a condition. It returns
 * the StringPair entries followed by two extra Vectors holding the join conditions and the
 * separator flags, and it pushes back the token that ended the list.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.Expression;

import meldaLio.Errors;
import meldaLio.StringPair;

import windows.MyPrintWriter;




public class ParseFrom {

    /**
     * Matches the current token case-insensitively; a non-word token never matches.
     */
    public static boolean isKeyword(Tokenizer tokens, String stringK) {
        if(tokens.ttype==Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals(stringK)) return true;
        return false;
    }

    public static Vector parse(Tokenizer tokens, MyPrintWriter output) throws Exception {
        Vector seqTab = new Vector();
        StringPair seqName;
        Vector joinConds = new Vector();
        Vector operators = new Vector();
        String ideTab="";
        String ideCorr="";
        boolean again=true;
        boolean inJoin=false;

        while(again){
            Parser.expect(tokens, Tokenizer.TT_WORD);
            ideTab=tokens.sval;
            Parser.isIde(ideTab);

            tokens.nextToken();

            // A following word that is not a keyword is taken as the correlation name. For
            // example, "emp e" gives the pair (emp, e), while "emp where" gives (emp, null) and
            // leaves "where" current.
            if(tokens.ttype==Tokenizer.TT_WORD && !Parser.isKeyWord(tokens.sval.toLowerCase())){
                ideCorr=tokens.sval;
                Parser.isIde(ideCorr);
                seqName = new StringPair(ideTab, ideCorr);
                seqTab.addElement(seqName);
                tokens.nextToken();
            }
            else{
                seqName = new StringPair(ideTab, null);
                seqTab.addElement(seqName);
            }
            
            // inJoin was set by the separator before this table, so only tables after a JOIN need
            // an ON condition.
            if(inJoin){
                if(!isKeyword(tokens, "on")){
                    Errors.syntaxError("on", tokens.sval);
                }else{
                    Expression joinCond= ParseExpression.parse(tokens,true,true,output);
                    joinConds.addElement(joinCond);
                }
            }

            // Any token other than ',' or join ends the list.
            if( tokens.ttype!=(int)',' && !isKeyword(tokens, "join")){
                again=false;
                continue;
            }else{
                if(tokens.ttype!=(int)','){
                    inJoin=true;
                }else{
                    inJoin=false;
                }
                // One Boolean is added per separator, true for JOIN and false for a comma. For "a,
                // b join c on x" this gives operators [false, true] and one join condition.
                operators.addElement(inJoin);
            }
        }

        tokens.pushBack();

        if(seqTab.isEmpty()){
            Errors.syntaxError("tabName", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
        }else{
            // A non-keyword word here means two names were given without a separator, for example
            // "a b c".
            if(tokens.ttype==Tokenizer.TT_WORD && !Parser.isKeyWord(tokens.sval.toLowerCase())){
                Errors.syntaxError(", or Keyword", tokens.sval);
            }
        }
        
        // These two Vectors must be removed by the caller before the table pairs are used; the
        // last element is the operator flags.
        seqTab.addElement(joinConds);
        seqTab.addElement(operators);
        return seqTab;
    }
}
