/*
 * Parses a drop-table statement by reading one token, reporting a syntax error through Errors when
 * it is not a word, and building DropTable from its text and the output writer.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.DropTable;

import meldaLio.Errors;

import windows.MyPrintWriter;

//<DropTable>::=<id1>

public class ParseDropTable {

    public ParseDropTable() {
    }

    public static DropTable parse(Tokenizer tokens, MyPrintWriter output) throws Exception {
        String tabName;

        tokens.nextToken();
        if (tokens.ttype != -3) {
            Errors.syntaxError("TabName", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
        }
        tabName = tokens.sval;
        return new DropTable(tabName, output);
    }
}
