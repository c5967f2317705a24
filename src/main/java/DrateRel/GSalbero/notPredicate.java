/*
 * Matches exactly the entries its wrapped predicate rejects.
 */
package DrateRel.GSalbero;

class notPredicate extends GSpredicate {

	public GSpredicate q;

	notPredicate(GSpredicate _q) {
		this.q = _q;
	}

	public boolean consistent(GSentry E, GS R) {
		return !q.consistent(E, R);
	}

}
