/*
 * Shows the intersection symbol on a two-operand node and inherits everything else from
 * LogicNodeUnion, changing only the labels, arity and size.
 */
package mivalia;

import java.awt.Font;

public class LogicNodeIntersection extends LogicNodeUnion {
	private static final long serialVersionUID = -6071484467048267079L;

	public LogicNodeIntersection(Font treeFont, LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
		arity=2;
		setSize(130,35);
	}

	public String typeToString() {
		return "<html><font face=\"Symbol\"><font size=+1>\u2229   </font></font>";
	}

	public String typeToStringSimple() {
		return "\u2229  ";
	}
}
