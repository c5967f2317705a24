package Utility;

import DrateRel.GSalbero.GSelemento;

import TorvoLor.Rid;

import java.util.Vector;

/**
 * Elemento restituito da un iteratore su indice: la chiave (vettore di stringhe) e il rid
 * dell'ennupla.
 */
public class Elemento extends GSelemento {

	public Elemento(Vector chiave, Rid rid) {
		super(chiave, rid);
	}

	public Rid getRid() {
		// The constructor only accepts a Rid, so the cast holds while rid keeps that value.
		return (Rid) rid;
	}
}
