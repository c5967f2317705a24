package parser;

import catalog.GC_SYSREF;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.sqlCommand.AlterTable;
import phrase.sqlCommand.DropForeignKey;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseAlterTable
{
	public static AlterTable parse(Tokenizer tokens, MyPrintWriter output)
			throws Exception
	{
		String tabName, keyName, nameForeignKey, nameForeign;
		int s;
		Vector foreignKey = new Vector();
		//si aggiunge una foreign key per volta
		Vector allForeignKey = new Vector();
		Parser.expect(tokens, -3);
		//nome della tabella
		tabName = tokens.sval;
		
		//numero di foreign key gia' esistenti
		s = GC_SYSREF.getNameFKeys(tabName).size();
		
		tokens.nextToken();
		if(tokens.sval.toLowerCase().equals("add")){
			//add foreign key
			Parser.expect(tokens,"foreign");
			Parser.expect(tokens,"key");
			tokens.nextToken();
			if (tokens.ttype == -3){
				//dare un nome alla foreign key
				nameForeign = tokens.sval;
				nameForeignKey = nameForeign;
			}
			else{
				//chiave non nominata
				nameForeignKey = new StringBuilder("fks_").append(s).append("_").
												append(tabName).toString();
				s++;
				tokens.pushBack();
			}
			
			//parsa la dichiarazione di una foreign key
			foreignKey = ParseForeignKey.parse(tokens, nameForeignKey, tabName, output);
			//aggiungi la foreign key alle altre gia' presenti
			allForeignKey.addElement(foreignKey);
			// The trailing ';' is checked and then pushed back, so the caller still sees the end
			// of the statement.
			Parser.expect(tokens, ';');
			tokens.pushBack();
			return new AlterTable(tabName, allForeignKey, "", output);
		}
		// Only reached when the word is not "add", because the ADD branch always returns.
		if(tokens.sval.toLowerCase().equals("drop")){
			//drop foreign key
			Parser.expect(tokens,"foreign");
			Parser.expect(tokens,"key");
			Parser.expect(tokens,-3);
			keyName = tokens.sval;
			// DROP needs an explicit key name; the vector of new keys is empty.
			return new DropForeignKey(tabName, new Vector(), keyName, output);
		}else
			Errors.syntaxError("ADD or DROP ", Parser.tokenErrato(tokens.ttype,
					tokens.sval, tokens.nval));
		return null;
	}

}
