/*
 * Parses CREATE TABLE: the table name, then the Type returned by ParseType, then constraint
 * clauses until the current token is ')'. Each clause starts with primary key, foreign key or
 * unique and may give a constraint name. Keys without a name get generated names. Only one primary
 * key is allowed. Unique keys and their names build up in parallel Vectors, and foreign keys in
 * their own Vector, all passed to CreateTable.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.sqlCommand.CreateTable;

import meldaLio.Errors;

import type.Type;

import windows.MyPrintWriter;

public class ParseCreateTable {

	public static CreateTable parse(Tokenizer tokens, MyPrintWriter output) throws Exception
	{
		String tabName, namePrimaryKey = "";
		Vector key = new Vector();
		Type type = null;
		Vector uniqueKey = new Vector();
		Vector allUniqueKey = new Vector();
        Vector allUniqueName = new Vector();
		String nameUniqueKey = "";
		boolean foundPK = false;
		int uk = 0, fk = 0;
		String nameForeignKey = "";
		Vector allForeignKey = new Vector();
		Vector foreignKey = new Vector();
		Parser.expect(tokens, -3);
		tabName = tokens.sval;
		Parser.isIde(tabName);
		type = ParseType.parse(tokens, output);
		// The loop test uses the current token left by ParseType or by the previous clause. Each
		// pass pushes it back and re-reads it as the -3 clause keyword.
		while (tokens.ttype != ')')
		{
			tokens.pushBack();
			Parser.expect(tokens, -3);
			if (tokens.sval.toLowerCase().equals("primary"))
			{
				if (foundPK)
				{
					Errors.syntaxError("One primary key only",
							"Several primary keys");
					return null;
				}
				Parser.expect(tokens, "key");
				tokens.nextToken();
				if (tokens.ttype == -3)
					namePrimaryKey = tokens.sval;

				else
				{
					// An unnamed primary key is called pk_<table>, e.g. pk_emp for table emp.
					namePrimaryKey = new StringBuilder("pk_").append(tabName)
							.toString();
					tokens.pushBack();
				} 
				Parser.expect(tokens, '(');
				key = ParseAttrList.parse(tokens, output);
				Parser.expect(tokens, ')');
				foundPK = true;
				// A comma reads the next clause keyword, which the pushBack at the top of the loop
				// re-reads. Any other token becomes the loop test.
				tokens.nextToken();
				if (tokens.ttype == ',')
					Parser.expect(tokens, -3);

			} // end if(tokens.sval.lower().equals("primary")
			else if (tokens.sval.toLowerCase().equals("foreign"))
			{
				Parser.expect(tokens, "key");
				tokens.nextToken();
				if (tokens.ttype == -3)
					nameForeignKey = tokens.sval;

				else
				{
					// Unnamed foreign keys are numbered from 0 within this statement: fks_0_emp,
					// then fks_1_emp.
					nameForeignKey = new StringBuilder("fks_").append(fk)
							.append("_").append(tabName).toString();
					fk++;
					tokens.pushBack();
				} 
				// ParseForeignKey reads the key definition after the optional name and returns it
				// as a Vector.
				foreignKey = ParseForeignKey.parse(tokens, nameForeignKey,
						tabName, output);
				allForeignKey.addElement(foreignKey);
				tokens.nextToken();
				if (tokens.ttype == ',')
					Parser.expect(tokens, -3);

			}
			else if (tokens.sval.toLowerCase().equals("unique"))
			{
				tokens.nextToken();
				if (tokens.ttype == -3)
                {
					nameUniqueKey = tokens.sval;
					allUniqueName.addElement(nameUniqueKey);
                } 
				else
				{
					// Unnamed unique keys use their own counter, e.g. uks_0_emp. Names and key
					// lists are appended together, so entry i of allUniqueName names entry i of
					// allUniqueKey.
					nameUniqueKey = new StringBuilder("uks_").append(uk)
							.append("_").append(tabName).toString();
					allUniqueName.addElement(nameUniqueKey);
					uk++;
					tokens.pushBack();
				} 
				Parser.expect(tokens, '(');
				uniqueKey = ParseAttrList.parse(tokens, output);
				Parser.expect(tokens, ')');
				allUniqueKey.addElement(uniqueKey);
				tokens.nextToken();
				if (tokens.ttype == ',')
					Parser.expect(tokens, -3);

			}
			else
			{
				Errors.syntaxError(
						"PRIMARY, UNIQUE or FOREIGN or ) ",
						Parser.tokenErrato(tokens.ttype, tokens.sval,
								tokens.nval));
				return null;
			} 
		}
		return new CreateTable(tabName, type, key, namePrimaryKey,
								allUniqueKey, allUniqueName,
								allForeignKey, output);
	}

}
