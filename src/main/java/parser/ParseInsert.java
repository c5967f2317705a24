/*
 * Parses INSERT INTO a table with an optional column list, followed by either VALUES, which builds
 * an Insert, or a query expression with an optional ORDER BY, which builds an InsertSelect. When
 * the table name fails Parser.isIde, null is returned.
 */
package parser;

import Utility.Debug;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.Expression;
import phrase.sqlCommand.Insert;
import phrase.sqlCommand.InsertSelect;
import phrase.sqlCommand.OrderBy;
import phrase.sqlCommand.Select;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseInsert {

    public static Insert parse (Tokenizer tokens, MyPrintWriter output) throws Exception{
        Vector seqAttr=new Vector();
        Vector seqVal=new Vector();
        Select select=null;
        Expression espr;
        String tabName;
        
        if(Debug.level>3)
            Debug.stampa("Analizza INSERT");
        
        Parser.expect(tokens, "into");

        Parser.expect(tokens, Tokenizer.TT_WORD);
        tabName=tokens.sval;
        
         if(Parser.isIde(tabName)){
            tokens.nextToken();
            // The column list is optional. Afterwards the next token is read, so both branches
            // below start from the token that follows the table name or the list.
            if(tokens.ttype==(int)'('){
                seqAttr=ParseAttrList.parse(tokens, output);

                Parser.expect(tokens, (int)')');
                tokens.nextToken();
            }
            if(tokens.ttype==Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals("values")){
                Parser.expect(tokens, (int)'(');

                // An empty "VALUES ()" is rejected.
                tokens.nextToken();
                if(tokens.ttype==(int)')')
                    Errors.syntaxError(" a value ", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
                else tokens.pushBack();

                // Each pass parses one expression and then requires ',' or ')'; the loop ends when
                // ')' is current. For example, "(1, 'a')" yields two expressions in seqVal.
                while(tokens.ttype!=(int)')'){

                    espr= ParseExpression.parse(tokens,true,true,output);
                    tokens.pushBack();

                    seqVal.addElement(espr);
                    tokens.nextToken();

                    if(tokens.ttype!=(int)',' && tokens.ttype!=(int)')') Errors.syntaxError(", or )",Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
                }
                return new Insert(tabName,seqAttr,seqVal,output);
            }
            else{
                // The token is pushed back so that ParseQueryExpr can read the SELECT or '('
                // itself.
                tokens.pushBack();
                select=ParseQueryExpr.parse(tokens, output);
                tokens.nextToken();
                // ORDER BY wraps the whole query expression; otherwise the token is returned to
                // the stream.
                if(tokens.ttype==Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals("order")){
                    Parser.expect(tokens, "by");
                    Vector attrOrd=ParseAttListWithOrder.parse(tokens, output);
                    select=new OrderBy(select,attrOrd,output);
                }else tokens.pushBack();
               
            }
            return new InsertSelect(tabName,seqAttr,select,output);
        }
        return null;
    }
}
