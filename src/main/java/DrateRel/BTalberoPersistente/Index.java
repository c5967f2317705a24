package DrateRel.BTalberoPersistente;

import GestConc.TransId;

import TorvoLor.Rid;

import DrateRel.GSalbero.GSexception;

import java.io.IOException;
import java.util.Vector;

public class Index {
	private BTpersistente indice;

	public Index(String path, String bd, String indexName, TransId transaction) {
		this.indice = new BTpersistente(path, bd, indexName);
	}

	public BTpersistente getIndice() {
		return indice;
	}

	//Restituisce il numero di chiavi distinte presenti nell'indice.
	public int I_getNKey() {
		return this.indice.getNKey();
	}
	//Restituisce il numero totale di ennuple indicizzate.
	public int I_getNEnnuple() {
		return this.indice.getNEnnuple();
	}
	public int I_getNLeaf() {
		return this.indice.getNLeaf();
	}
	//Restituisce l'identificatore di tupla (RID) a partire da un vettore che rappresenta la chiave. 
	public Rid I_getRid(Vector key) throws GSexception.NotFoundKeyException {
		// A malformed key is only reported on standard output, and null is returned. So null can
		// mean a bad key as well as an empty result, while a valid missing key raises
		// NotFoundKeyException.
		Rid rid=null;
		try {
			rid=this.indice.getRid(key);
		} catch (GSexception.InvalidKeyException e) {
			System.out.println("chiave con numero errato di attributi o con tipo di attributo errato");
		}
		return rid;
	}

	//Restituisce la chiave minima presente nell'indice.
	public Vector I_getMin() {
		return this.indice.getMin();
	}
	//restituisce la chiave massima presente nell'indice.
	public Vector I_getMax() {
		return this.indice.getMax();
	}
	//Verifica se l'indice è vuoto (true se vuoto, false altrimenti). 
	public boolean I_isEmpty() {
		// Emptiness is inferred from getMin returning null, so it depends on getMin's behaviour
		// for an index with no entries.
		if(this.indice.getMin()==null)
			return true;
		else
			return false;
	}
	//Restituisce un vettore contenente i valori minimi per ogni attributo chiave nell'indice.
	public Vector I_getMinValAttr() {
		return this.indice.getMinValAttr();
		}
		//Restituisce un vettore contenente i valori massimi per ogni attributo chiave nell'indice.
		public Vector I_getMaxValAttr() {
		return this.indice.getMaxValAttr();
	}
	//verifica se la chiave indicata è presente nell'indice.
	public boolean I_isKey(Vector key) {
		// A malformed key yields false, the same as a valid key that is absent.
		boolean presente = false;
		try {
			presente=this.indice.isKey(key);
		} catch (GSexception.InvalidKeyException e) {
			System.out.println("chiave con numero errato di attributi o con tipo di attributo errato");
		}
		return presente;
	} 
	//Confronta due chiavi (es: key1 >= key2). 
	public boolean I_isKeyGreaterEqual(Vector key1, Vector key2) {
		// If either key has the wrong number or type of attributes, the message is printed and
		// false is returned. So false does not by itself mean key1 < key2.
		boolean esito = false;
		try {
			BTkeyField BTkey1 = new BTkeyField(key1, this.indice);
			BTkeyField BTkey2 = new BTkeyField(key2, this.indice);
			esito = BTkey1.sec_compares(BTkey2, this.indice) >= 0;
		} catch (GSexception.InvalidKeyException e) {
			System.out.println("chiave con numero errato di attributi o con tipo di attributo errato");
		}
		return esito;
	};
	//Confronta due chiavi (es: key1 > key2). 
	public boolean I_isKeyGreaterThan(Vector key1, Vector key2) {
		// As above, false is also returned for a malformed key. Negating the result does not give
		// key1 <= key2.
		boolean esito = false;
		try {
			BTkeyField BTkey1 = new BTkeyField(key1, this.indice);
			BTkeyField BTkey2 = new BTkeyField(key2, this.indice);
			esito = BTkey1.sec_compares(BTkey2, this.indice) > 0;
		} catch (GSexception.InvalidKeyException e) {
			System.out.println("chiave con numero errato di attributi o con tipo di attributo errato");
		}
		return esito;
	}
	public void I_close(){
		this.indice.close();
	}
	// METODI STATICI
	//Crea un nuovo indice.        
	public static void I_createIndex(String path, String bd, String relName, String indexname,Vector struttAttributiChiave,boolean isUnique,float fattRiemp, TransId transaction) throws IOException, GSexception.DuplicateKeysException, GSexception.LongKeyException {
        try {
			// InvalidKeyException from the key structure is only printed. The caller cannot tell
			// that the index was not created from an exception.
			BTpersistente.createIndex(path, bd, relName, indexname, struttAttributiChiave, isUnique, true, fattRiemp, transaction);
		} catch (GSexception.InvalidKeyException e) {
			System.out.println("chiave con numero errato di attributi o con tipo di attributo errato");
		}
    }
	//Elimina un indice esistente.
	public static void I_dropIndex(String path, String bd, String indexName, TransId transaction) {
		// The ".idx" suffix is added here, so the caller passes the bare index name, the same form
		// used with I_createIndex.
		BTpersistente.dropIndex(path, bd, indexName + ".idx"); 
	}
	//Inserisce una coppia (chiave, RID) nell'indice.
	public void I_insertEntry(Vector key, Rid rid) throws GSexception.DuplicateKeysException, GSexception.LongKeyException {
		// A malformed key is printed and nothing is inserted. The caller gets no exception for it,
		// unlike duplicates or overlong keys.
		try {
			this.indice.insertEntry(key, rid);
		} catch (GSexception.InvalidKeyException e) {
			System.out.println("chiave con numero errato di attributi o con tipo di attributo errato");
		}
	}
	//Cancella una coppia (chiave, RID) dall'indice
	public void I_deleteEntry(Vector key, Rid rid) throws GSexception.NotFoundKeyException {
		// A malformed key is printed and nothing is removed, with no exception raised.
		try {
			this.indice.deleteEntry(key, rid);
		} catch (GSexception.InvalidKeyException e) {
			System.out.println("chiave con numero errato di attributi o con tipo di attributo errato");
		}
	}

}
