/*
 * Serializes the closing part of a long record: the end marker replaces the whole continuation
 * rid, then each data field follows, ending with the delimiter.
 */
package TorvoLor.GestoreRecord;

import Utility.K;

public class EndRecordLungo extends ParteRecordLungo {
  public EndRecordLungo(String rec) {
		super(rec);
	} // costruttore

	public String toString()
	{
		StringBuffer result = new StringBuffer();

		if (fieldCount == 0)
		{
			return K.FIELD_DLM;
		} // if

		String ridContinuazione = (String) campi [0];
		int lunghezza = ridContinuazione.length ();
		result.append
			(	K.RID_STRT_ELR + K.FIELD_DLM
			);

		int numCampi = campi.length;
		for (int i = 1; i < numCampi; i++)
		{
			result.append(campi[i] + K.FIELD_DLM);
		} // for i

		return result.toString ();
	} // toString

} // EndRecordLungo
