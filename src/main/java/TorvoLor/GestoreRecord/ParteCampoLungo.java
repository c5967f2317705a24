/*
 * Serializes a later fragment of an over-long field. toString marks the rid with the
 * field-continuation marker, and parteRecordLungoToString returns the fields after the rid without
 * a final delimiter.
 */
package TorvoLor.GestoreRecord;

import Utility.K;

public class ParteCampoLungo extends ParteRecordLungo {
  public ParteCampoLungo (String rec)
	{
		super(rec);
	} // costruttore

	public int getNFields ()
	{
		// Counts one field fewer than ParteRecordLungo.getNFields, which already leaves out the
		// rid.
		return fieldCount - 2;
	} // getNFields

	public String toString()
	{
		StringBuffer result = new StringBuffer();

		if (fieldCount == 0)
		{
			return K.FIELD_DLM;
		} // if

		String ridContinuazione = (String) campi[0];
		int lunghezza = ridContinuazione.length ();
		result.append
			(K.RID_STRT_PLF +
			 ridContinuazione.substring (1, lunghezza) +
			 K.FIELD_DLM 
			);

		int numCampi = campi.length;
		for (int i = 1; i < numCampi; i++)
		{
			result.append (campi[i] + K.FIELD_DLM);
		} // for i

		return result.toString ();
	} // toString

	public String parteRecordLungoToString()
	{
		if (fieldCount == 0)
		{
			return K.FIELD_DLM;
		} // if

		StringBuffer result = new StringBuffer();

		int numCampi = campi.length;
		for (int i = 1; i < numCampi - 1; i++)
		{
			result.append (campi[i] + K.FIELD_DLM);
		} // for i

		result.append (campi[numCampi - 1]);

		return result.toString();
	} // parteRecordLungoToString

} // ParteCampoLungo
