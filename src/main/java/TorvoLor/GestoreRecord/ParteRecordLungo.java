/*
 * Holds one part of a long record: the first field is a continuation rid and the rest are data.
 * Field indexes here are 0-based, unlike Record's 1-based ones, so index 0 addresses the rid.
 * updField keeps the inherited size in step with edits, and subclasses override toString to change
 * the marker.
 */
package TorvoLor.GestoreRecord;

import TorvoLor.Rid;

import Utility.K;

public class ParteRecordLungo extends Record
{
  public ParteRecordLungo(String rec)
	{
		super(rec);
	} // costruttore

  public int getNFields()
	{
		// Leaves out campi[0], the continuation rid.
		return fieldCount - 1;
	} // getNFields

  public String getField(int fieldNum)
	{
		return campi[fieldNum];
	} // getField

	public void updRidContinuazione (Rid rid)
	{
		updField (0, rid.toString());
	} // updRidContinuazione

	public Rid getRidContinuazione ()
	{
		return Rid.toRid ((String) campi[0]);
	} // getRidContinuazione

  public void updField (int fieldNum, String newField)
	{
		int oldFieldSize = getField(fieldNum).length();
		campi[fieldNum] = newField;
		// Size changes by the length difference: replacing a 5-character field with 8 characters
		// adds 3.
		size = size - oldFieldSize + newField.length();
	} // updField

	public String toString()
	{
		StringBuffer result = new StringBuffer();

		// A zero count, from an empty line or from updToNull, means campi is never read; only the
		// delimiter is returned.
		if (fieldCount == 0)
		{
			return K.FIELD_DLM;
		} // if

		String ridContinuazione = (String) campi[0];
		int lunghezza = ridContinuazione.length ();
		result.append
			(K.RID_STRT_PLR + 
			 ridContinuazione.substring(1, lunghezza) + 
			 K.FIELD_DLM);
		
		int numCampi = campi.length;
		for (int i = 1; i < numCampi; i++)
		{
			result.append(campi[i] + K.FIELD_DLM);
		} // for i

		return result.toString();
	} // toString

	public String parteRecordLungoToString()
	{
		if (fieldCount == 0)
		{
			return K.FIELD_DLM;
		} // if

		StringBuffer result = new StringBuffer();

		int numCampi = campi.length;
		for (int i = 1; i < numCampi; i++)
		{
			result.append(campi[i] + K.FIELD_DLM);
		} // for i

		return result.toString();
	} // parteRecordLungoToString

} // ParteRecordLungo
