package TorvoLor.GestoreRecord;

import Utility.K;

import java.io.Serializable;
import java.util.StringTokenizer;

public class Record implements Serializable {
    protected String[] campi; // campi del record
	protected int fieldCount; // numero di campi del record
	protected int size; // lunghezza del record in byte
	private boolean moved = false; // il record non e' stato spostato

	/*
	 * Costruisce un record a partire
	 * da una riga di un file di testo
	 * costituita da tanti campi separati
	 * da un delimitatore.
	 */
	public Record(String record)
	{
		// The extra 1 counts the end-of-line character, so "a|b" gives size 4.
		size = record.length() + 1; // carattere EOL

		// StringTokenizer skips empty tokens, so adjacent delimiters yield fewer fields than
		// delimiters.
		StringTokenizer tokenizer = new StringTokenizer(record, K.FIELD_DLM);		
		fieldCount = tokenizer.countTokens(); // numero di campi trovati


		// On an empty or delimiter-only line campi stays null and the record is null.
		if (fieldCount != 0)
		{
			campi = new String[fieldCount];
			for (int i = 0; i < campi.length; i++)
			{
				campi[i] = tokenizer.nextToken();
			} // for i
		} // if
	} // costruttore

	/*
	 * Costruisce un record a partire dai suoi campi
	 */
	public Record(String[] valoriCampi)
	{
		this.campi = valoriCampi;
		int sizeDati = 0;
		fieldCount = valoriCampi.length;
		for (int i = 0; i < fieldCount; i++)
		{
			sizeDati += valoriCampi[i].length();	    	
		} // for i
		// Adds one delimiter per field plus EOL: fields "ab","c" give 3 + 2 + 1 = 6.
		this.size = sizeDati + fieldCount + 1;
	} // costruttore

	/*
	 * Decide se il record e' lungo.
	 */
	public boolean isLongRecord()
	{
	    // Records longer than 486 characters must be split into long-record parts.
	    if(size > 486)
	        return true;
	    else return false;
	} // isLongRecord
	
	public void updToNull()
	{
		// Only fieldCount is cleared; campi and size are kept but ignored by isNull, getSize and
		// toString.
		fieldCount = 0;
	} // updToNull
	
	public void updToMoved()
	{
		moved = true;
	} // updToMoved

	public boolean isMoved()
	{
		return moved;
	} // isMoved

	public void updToUnmoved()
	{
		moved = false;
	} // updToUnmoved
	
	public boolean isNull()
	{
		if (fieldCount == 0)
			return true;
		else
			return false;
	} // isNull

	public String getField(int fieldNum)
	{
		// Field numbers here are 1-based.
		return campi[fieldNum - 1];
	} // getField

	public void updField (int fieldNum, String newField)
	{
		int oldFieldSize = campi[fieldNum - 1].length();
		campi[fieldNum - 1] = newField;
		size = size - oldFieldSize + newField.length();
	} // updField
	
	public int getSize()
	{
		// A null record is written as a single delimiter plus EOL, hence 2.
		return (fieldCount == 0) ? 2 : size;
	} // getSize

	public int getNFields()
	{
		return fieldCount;
	} // getNFields

	public String[] getCampi()
	{
		return campi;
	} // getCampi

	/*
	 * Costruisce una riga in formato testo a partire dai campi del record.
	 * (Si supponga che sia fatta la seguente assunzione: i campi del record non sono null.)
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();

		// A null record prints as one delimiter, matching getSize's value of 2.
		if (fieldCount == 0)
		{
			 return K.FIELD_DLM;
		} // if

	    int numCampi = campi.length;
		for (int i = 0; i < numCampi; i++)
		{
			result.append (campi[i] + K.FIELD_DLM);
		} // for i

		return result.toString();
	} // toString

	public boolean equalsTo (Record rec)
	{
		// Compares the text form, so both the field values and their order must match.
		String stringOtherRec = rec.toString ();
		return stringOtherRec.equals (toString ());
	} // equalsTo

	public String toPrint()
	{
		StringBuffer result = new StringBuffer();
		
		result.append("[");
		if(fieldCount == 0)
		{
			result.append(" ]");
			return result.toString();
		} // if
		
		int numCampi = campi.length;
		for(int i = 0; i < numCampi; i++)
			result.append(((campi[i].equals(K.NULL_FLD))? "null" : (campi[i].equals(K.VOID_FLD))? "" : campi[i]) + ", ");
		
		int leng = result.length();
		// Replaces the final ", " comma with "]", leaving a trailing space: [a, b] .
		result.setCharAt(leng - 2,']');
	
		
		return result.toString();
	} // toPrint
	
} // Record
