/*
 * Serializes the first fragment of an over-long field when that fragment also opens a long record.
 * toString writes a start marker chosen by the moved flag, and parteRecordLungoToString returns
 * only the data fields.
 */
package TorvoLor.GestoreRecord;

import Utility.K;

public class BeginCampoLungo extends BeginRecordLungo
{
    public BeginCampoLungo(String rec)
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
        // A moved record takes the _MV marker; the rid's first character is dropped and replaced
        // by the marker.
        String marca = isMoved() ? K.RID_STRT_BLF_MV : K.RID_STRT_BLF;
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

    public String parteRecordLungoToString()
    {
        if (fieldCount == 0)
        {
            return K.FIELD_DLM;
        } // if

        StringBuffer result = new StringBuffer();

        int numCampi = campi.length;
        // Skips campi[0], the rid; for campi {rid, "abc"} the result is "abc", because the last
        // field gets no trailing delimiter.
        for (int i = 1; i < numCampi - 1; i++)
        {
            result.append(campi[i] + K.FIELD_DLM);
        } // for i

        result.append(campi[numCampi - 1]);

        return result.toString();
    } // parteRecordLungoToString


} // BeginCampoLungo
