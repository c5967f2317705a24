package DrateRel.GSalbero;

class truePredicate extends GSpredicate {

	/**
	 * Accepts every entry, so a search with it visits the whole subtree.
	 */
	public boolean consistent(GSentry E, GS R) {
		// consente di ``catturare'' un sotto-albero qualsiasi
		return true;
	}

}
