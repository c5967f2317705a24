/*
 * Serializes the first fragment of an over-long field when the record's opening part was already
 * emitted. It differs from BeginCampoLungo only in using a fixed start marker with no moved
 * variant.
 */
package TorvoLor.GestoreRecord;

import Utility.K;

public class InizioCampoLungo extends ParteRecordLungo
{
	public InizioCampoLungo(String rec)
	{
		super(rec);
	} // costruttore

	public String toString()
	{
		StringBuffer result = new StringBuffer();

		if (fieldCount == 0)
		{
			return K.FIELD_DLM;
		} // if

		String ridContinuazione = (String) campi[0];
		int lunghezza = ridContinuazione.length();
		result.append
			(K.RID_STRT_SLF +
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
		// Fields from index 1 are joined with the delimiter and the last has none, so a two-field
		// part yields just its fragment.
		for (int i = 1; i < numCampi - 1; i++)
		{
			result.append(campi[i] + K.FIELD_DLM);
		} // for i

		result.append(campi[numCampi - 1]);

		return result.toString();
	} // parteRecordLungoToString

} // InizioCampoLungo
