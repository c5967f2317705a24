package meldaLio;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;

/**
 * A node of a plan tree shown by LTreeWindow. The algorithms and the logical operators build it
 * (toDisplay, toDisplayLogicPlan) attaching every child to its parent with makeChildOf, left
 * before right; LTreePanel lays it out (shrink, fix) and draws a button for each node.
 * A click on a node shows its comment (the operator properties) in a NodeInfo frame.
 */
public class LTree implements ActionListener {

	/** Width of a node button in pixels. */
	static int nodeWidth = 140;
	/** Minimum horizontal distance between the centres of two nodes on the same level. */
	int distanceX = nodeWidth + 10;

	/** Label of the node button (plain text or HTML). */
	String text;
	/** Description of the operator, shown when the node is clicked. */
	String comment;
	/** Button drawing the node; created by LTreePanel on the first paint. */
	JButton button;
	/** Colours of the button; null keeps the default ones. */
	Color background, foreground;

	/** x of the centre of the node, set by fix(). */
	int absoluteX;

	/**
	 * The order is the insertion order of makeChildOf, and it is the left-to-right order of the
	 * drawing.
	 */
	private Vector<LTree> children = new Vector<LTree>();
	/** Offset of the centre of this node from the centre of its parent, set by the parent's shrink. */
	private int relativeX;
	/** Per level (0 = this node) the leftmost and rightmost centre of the subtree, relative to this node. */
	private int[] leftContour, rightContour;

	public LTree(String text) {
		this(text, "");
	}

	public LTree(String text, String comment) {
		this.text = text;
		this.comment = comment;
	}

	/**
	 * Appends this node as the last child of parent.
	 */
	public void makeChildOf(LTree parent) {
		parent.children.addElement(this);
	}

	public int childrenNo() {
		return children.size();
	}

	public LTree accessChild(int i) {
		return children.elementAt(i);
	}

	/**
	 * @return the number of levels of the tree
	 */
	public int getHeight() {
		int h = 0;
		for (int i = 0; i < childrenNo(); i++)
			h = Math.max(h, accessChild(i).getHeight());
		// A leaf has height 1.
		return h + 1;
	}

	/**
	 * @return the width of the tree in node slots, that is the number of its leaves
	 */
	public int getWidth() {
		// A leaf takes one slot, so the width is the leaf count.
		if (childrenNo() == 0)
			return 1;
		int w = 0;
		for (int i = 0; i < childrenNo(); i++)
			w += accessChild(i).getWidth();
		return w;
	}

	/**
	 * Bottom-up pass of the layout: every subtree is packed as close as possible to its left
	 * sibling (at least distanceX apart on every level) and every parent is centred over its
	 * first and last child. The offsets are relative; fix() turns them into absoluteX.
	 * @param depth level of this node in the tree being laid out
	 */
	public void shrink(int depth) {
		// The contours are sized h; index 0 stays 0 because this node is its own origin.
		int n = childrenNo();
		int h = getHeight();
		leftContour = new int[h];
		rightContour = new int[h];
		if (n == 0)
			return;
		int[] offset = new int[n];
		// contour of the children placed so far, per level below this node
		int[] right = new int[h - 1];
		// Number of levels of right that hold a value from a child placed so far.
		int placedLevels = 0;
		for (int i = 0; i < n; i++) {
			LTree c = accessChild(i);
			c.shrink(depth + 1);
			int shift = 0;
			if (i > 0) {
				// placedLevels and every contour are at least 1 here, so the loop runs at least
				// once and shift never stays MIN_VALUE.
				shift = Integer.MIN_VALUE;
				for (int l = 0; l < Math.min(placedLevels, c.leftContour.length); l++)
					shift = Math.max(shift, right[l] + distanceX - c.leftContour[l]);
			}
			offset[i] = shift;
			for (int l = 0; l < c.rightContour.length; l++)
				right[l] = (l < placedLevels) ? Math.max(right[l], shift + c.rightContour[l]) : shift + c.rightContour[l];
			placedLevels = Math.max(placedLevels, c.rightContour.length);
		}
		// The parent is centred between its first and last child. For example, with offsets 0 and
		// 150 the centre is 75, and the children get -75 and +75.
		int centre = (offset[0] + offset[n - 1]) / 2;
		for (int l = 1; l < h; l++) {
			// These are sentinels for min and max. Every level 1..h-1 is reached by some child,
			// because h is 1 plus the tallest child.
			leftContour[l] = Integer.MAX_VALUE;
			rightContour[l] = Integer.MIN_VALUE;
		}
		for (int i = 0; i < n; i++) {
			LTree c = accessChild(i);
			// From here on, offsets are relative to this node's centre, not to the first child.
			c.relativeX = offset[i] - centre;
			for (int l = 0; l < c.leftContour.length; l++) {
				leftContour[l + 1] = Math.min(leftContour[l + 1], c.relativeX + c.leftContour[l]);
				rightContour[l + 1] = Math.max(rightContour[l + 1], c.relativeX + c.rightContour[l]);
			}
		}
	}

	/**
	 * Top-down pass of the layout: turns the offsets computed by shrink into absoluteX, with the
	 * root at 0.
	 */
	public void fix() {
		// Nodes left of the root get a negative absoluteX.
		absoluteX = 0;
		fixChildren();
	}

	private void fixChildren() {
		for (int i = 0; i < childrenNo(); i++) {
			LTree c = accessChild(i);
			c.absoluteX = absoluteX + c.relativeX;
			c.fixChildren();
		}
	}

	/**
	 * @return the node of the subtree with the smallest absoluteX
	 */
	public LTree findLeftmostNode() {
		LTree best = this;
		for (int i = 0; i < childrenNo(); i++) {
			LTree c = accessChild(i).findLeftmostNode();
			// A strict comparison keeps the node found first when there is a tie.
			if (c.absoluteX < best.absoluteX)
				best = c;
		}
		return best;
	}

	/**
	 * @return the node of the subtree with the largest absoluteX
	 */
	public LTree findRightmostNode() {
		LTree best = this;
		for (int i = 0; i < childrenNo(); i++) {
			LTree c = accessChild(i).findRightmostNode();
			if (c.absoluteX > best.absoluteX)
				best = c;
		}
		return best;
	}

	/**
	 * A click on the node shows its properties inside the plan desktop.
	 */
	public void actionPerformed(ActionEvent e) {
		new NodeInfo(text, comment, button);
	}
}
