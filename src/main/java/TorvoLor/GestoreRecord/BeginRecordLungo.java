/*
 * Serializes the opening part of a long record: the continuation rid's first character is replaced
 * by a start marker, then every remaining field follows with a trailing delimiter.
 */
package TorvoLor.GestoreRecord;

import Utility.K;

public class BeginRecordLungo extends ParteRecordLungo
{
    public BeginRecordLungo(String rec)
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
        // The moved flag inherited from Record selects the _MV marker.
        String marca = isMoved() ? K.RID_STRT_BLR_MV : K.RID_STRT_BLR;
        result.append
                (marca +
                        ridContinuazione.substring(1, lunghezza) +
                        K.FIELD_DLM);

        int numCampi = campi.length;
        for (int i = 1; i < numCampi; i++)
        {
            result.append(campi[i] + K.FIELD_DLM);
        } // for i

        return result.toString();
    } // toString

} // BeginRecordLungo
