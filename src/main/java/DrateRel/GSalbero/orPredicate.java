package DrateRel.GSalbero;

class orPredicate extends GSpredicate {

	public GSpredicate q1; // first input of this node
	public GSpredicate q2; // second input of this node

	orPredicate(GSpredicate _q1, GSpredicate _q2) {
		this.q1 = _q1;
		this.q2 = _q2;
	}

	public boolean consistent(GSentry E, GS R) {
		// Short-circuit: q2 is evaluated only when q1 fails.
		if (q1.consistent(E, R) || q2.consistent(E, R))
			return true;
		else
			return false;
	}


}
