/*
 * Base class for the page kinds decoded here. It stores the page's Pid and forwards unpin and
 * dirty-marking to GestoreDelBuffer for that Pid. The static decodifica rebuilds a typed page from
 * its text form, using the first token as a type tag.
 */
package TorvoLor.GestorePagine;

import GestoreBuffer.GestoreDelBuffer;

import TorvoLor.Pid;

import DrateRel.BTalberoPersistente.BTnodePagePersistente;
import DrateRel.BTalberoPersistente.BTpageZeroPersistente;

import Utility.K;

import java.util.StringTokenizer;

public class Page {

	private Pid currentPid;

	public static final Page decodifica(String stringaDellaPagina, Pid pid) {
		StringTokenizer str = new StringTokenizer(stringaDellaPagina, K.DATA_DLM);

		String tipoPagina = str.nextToken();

		Page risultato = null;

		switch (tipoPagina.charAt(0)) 
		{
			case 'R' :
			{
				risultato = new HeapFilePage(str, pid);
				break;
			} 
			case 'Z' :
			{
				risultato = new HeapFilePageZero(str, pid);
				break;
			}
			case 'D' :
			{
				risultato = new BTpageZeroPersistente(str, pid);	
				break;
			}
			case 'I' :
			{
				risultato = new BTnodePagePersistente(str, pid);	
				break;
			}
		}
		return risultato;
	}

	public Pid getCurrentPid() {
		return currentPid;
	}

	public void updCurrentPid(Pid newCurrentPid) {
		this.currentPid = newCurrentPid;
	}

	/**
	 * Needs currentPid to be set, which the subclass constructors do through updCurrentPid while
	 * parsing.
	 */
	public void unpinPage() {
		GestoreDelBuffer.GB_unpinPage(currentPid);
	}

	public void setDirty() {
		GestoreDelBuffer.GB_setDirty(currentPid);
	}

}
