/*
 * Wraps a transaction identifier string; equality and hashing depend only on that text, so equal
 * identifiers match in lists and maps.
 */
package GestConc;

import java.io.Serializable;

/**
 * Identificatore di transazione; "-1" indica nessuna transazione.
 */
public class TransId implements Serializable {

	private String ide;

	public TransId(String ide) {
		this.ide = ide;
	}

	public String toString() {
		return ide;
	}

	/**
	 * Two separately built TransId("3") instances compare equal, because only their text is
	 * compared.
	 */
	public boolean equals(Object o) {
		return (o instanceof TransId) && ((TransId) o).ide.equals(ide);
	}

	public int hashCode() {
		return ide.hashCode();
	}
}
