/*
 * Parses a drop-index statement: expects one word token for the index name and wraps it, with the
 * output writer, in a DropIndex phrase.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.DropIndex;

import windows.MyPrintWriter;

//<DropIndex>::= <id1>

public class ParseDropIndex {

    public ParseDropIndex() {
    }

    public static DropIndex parse(Tokenizer tokens, MyPrintWriter output) throws Exception {
        String indName;

        // -3 is the word token type
        Parser.expect(tokens, -3);
        indName = tokens.sval;
        return new DropIndex(indName, output);
    }
}
