/*
 * Set-difference node that inherits all behaviour from LogicNodeUnion and changes only its size
 * and labels: an enlarged dash in HTML, and "- " as plain text.
 */
package mivalia;

import java.awt.Font;

public class LogicNodeMinus extends LogicNodeUnion {

	private static final long serialVersionUID = -2560985760967208065L;

	public LogicNodeMinus(final Font treeFont, final LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
		this.arity = 2;
		this.setSize(130, 35);
	}

	@Override
	public String typeToString() {
		return "<html><font size=+2>\u2013</font>";
	}

	@Override
	public String typeToStringSimple() {
		return "- ";
	}
}
