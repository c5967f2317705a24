package TorvoLor.GestoreRecord;

import Utility.Debug;
import Utility.K;

import java.util.Vector;

public class RecordLungo extends ParteRecordLungo
{
  private Vector partiRecord = new Vector();

	// indice del campo da considerare
	private int campoDaConsiderare = 0;
	
	private boolean beginLongRecord = true;

	private ParteRecordLungo parteRecordLungo;
	
	/**
	 * Room for fields in one part; each field also costs one delimiter.
	 */
	private int spazioDisponibileNellaPagina = 476;
	private int spazioMaxNellaPagina = 476;

	// rappresentazione sotto forma di stringa parte del record
	private StringBuffer parteDelRecordAsString = new StringBuffer();
	
	public RecordLungo (Record rec)
	{
		// The record's text is parsed again so campi can be consumed and trimmed here.
		super (rec.toString ());
		if (Debug.level > 0)
			Debug.stampa ("RecordLungo: inizio " + rec);
		
		int campoSize = 0;

		while (campoDaConsiderare < fieldCount)
		{
			// Each pass of the loop builds a new part with a full page of room.
			spazioDisponibileNellaPagina = spazioMaxNellaPagina; 
			parteDelRecordAsString =  new StringBuffer ();
			parteDelRecordAsString.append (K.RID_STRT + K.FIELD_DLM);

			boolean esistonoAltriCampi = false;
			for (int i = campoDaConsiderare; i < fieldCount; i++)
			{
				String campo = campi [i];
				campoSize = campo.length ();
				// A field that does not fit ends this part; it goes into the next one.
				if (campoSize > spazioDisponibileNellaPagina)
				{
					esistonoAltriCampi = true;
					break;
				}
				parteDelRecordAsString.append (campo + K.FIELD_DLM);
				// The delimiter after the field takes one more character.
				spazioDisponibileNellaPagina -= campoSize + 1;
				campoDaConsiderare = i + 1;
			} // for i
			// The very first field is too big for any page, so it is split before any whole-field
			// part is made.
			if (campoDaConsiderare == 0 && campoSize > spazioMaxNellaPagina)
			{
				// Il campo supera la lunghezza massima di una pagina. Necessita
                // di tanti frammenti, ciascuno dei quali viene inserito nella
                // colonna corrente del vettore partiRecord, fino all'ultimo
				// frammento del campo.
				campoDaConsiderare = campoLungo (campoDaConsiderare);
			}
			else
			{
				ParteRecordLungo parteRecordLungo;
				// The first part always opens the record, whatever follows it.
				if (beginLongRecord)
				{
					parteRecordLungo = 
						new BeginRecordLungo (parteDelRecordAsString.toString());
					beginLongRecord = false;
				}
				else if (esistonoAltriCampi) // il campo supera lo spazio
				// disponibile nella pagina
				{
					parteRecordLungo =
						new ParteRecordLungo (parteDelRecordAsString.toString());
				}
				else // end dato che non esistono altri campi
				{
					parteRecordLungo =
						new EndRecordLungo (parteDelRecordAsString.toString());
				}
				partiRecord.addElement (parteRecordLungo);
				// vedere se il campo supera la lunghezza
				// massima di una pagina
				if (campoSize > spazioMaxNellaPagina)
				// Il campo supera la lunghezza massima di una pagina. Necessita
				// di tanti frammenti, ciascuno dei quali viene inserito nella
				// colonna corrente del vettore partiRecord, fino all'ultimo
				// frammento del campo.
				{
					campoDaConsiderare = campoLungo (campoDaConsiderare);
				}
			}
		} // while
	} // RecordLungo

  /**
   * Splits campi[idxCampo] into page-sized fragments and keeps only the remainder in campi, which
   * is changed in place.
   */
  private int campoLungo (int idxCampo)
	{
		boolean beginLongField = true;
		// il campo e' lungo
	  while (campi [idxCampo].length() > spazioMaxNellaPagina)
		{
			String campo = campi [idxCampo];
			int campoSize = campo.length ();
			parteDelRecordAsString =  new StringBuffer ();
			parteDelRecordAsString.append (K.RID_STRT + K.FIELD_DLM);
			// For example, 1000 characters with 476 per page give two fragments of 476 and a
			// remainder of 48.
			String parteDelCampo = campo.substring (0, spazioMaxNellaPagina);
			parteDelRecordAsString.append (parteDelCampo + K.FIELD_DLM);
			
			campi [idxCampo] = 
				campo.substring 
				(spazioMaxNellaPagina, campoSize);

			if (beginLongField)
			{
				// If the long field opens the record, its first fragment also marks the record's
				// start.
				if (beginLongRecord)
				{
	        parteRecordLungo = 
						new BeginCampoLungo (parteDelRecordAsString.toString());
		      beginLongRecord = false;
				}
				else // non e' il primo record lungo
				{
	        parteRecordLungo = 
						new InizioCampoLungo (parteDelRecordAsString.toString());
				}
				beginLongField = false;
			}
			else
			{
	      parteRecordLungo = 
					new ParteCampoLungo (parteDelRecordAsString.toString());
			}
		  partiRecord.addElement (parteRecordLungo);
		}

		// se il campo precedente e' terminato nella pagina corrente 
		// e' necessario passare al campo successivo; viceversa si continua 
		// con il campo corrente
		if (campi [idxCampo].length () == 0)
		{
			return idxCampo + 1;
		}
		else return idxCampo;
	 
	} // campoLungo

	/*Questo metodo restituisce il vettore partiRecord,
     da utilizzare per ottenere tutte le parti del recordLungo*/
	public Vector partiDelRecord()
	{
		// Returns the live vector, so changes made by callers show up here.
		return partiRecord;
	} // partiDelRecord

} // RecordLungo
