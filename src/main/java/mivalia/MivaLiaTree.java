package mivalia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * Drawing area of the plan editors. The nodes are placed by hand (null layout);
 * the panel keeps the arcs between the nodes, each owned by the node that drew it,
 * the rubber-band line of a link being dragged, the sequence numbers handed out
 * to the expressions and the size the scroll pane has to cover.
 */
public class MivaLiaTree extends JPanel {
	private static final long serialVersionUID = -4869287462125437512L;

	/** Margin added to the farthest point when the scroll size grows. */
	private static final int MARGIN = 150;

	/** An arc: from the parent's handle (x1,y1) to the child's handle (x2,y2). */
	private static class Line {
		int x1, y1, x2, y2;
		/**
		 * The owner is null only for the rubber-band line.
		 */
		TreeNode owner;

		Line(int x1, int y1, int x2, int y2, TreeNode owner) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.owner = owner;
		}
	}

	private LinkedList<Line> lines = new LinkedList<Line>();
	private Line currentLine = null;
	private boolean arrowHead = true;
	private int seqNumber = 0;
	private int scrollWidth = 0;
	private int scrollHeight = 0;

	public MivaLiaTree() {
		super();
		// With a null layout, each node sets its own bounds.
		setLayout(null);
	}

	public void addLine(int x1, int y1, int x2, int y2, TreeNode owner) {
		lines.add(new Line(x1, y1, x2, y2, owner));
		repaint();
	}

	public void removeLineAtSource(Point p) {
		Iterator<Line> i = lines.iterator();
		while (i.hasNext()) {
			Line l = i.next();
			// Every arc starting exactly at p is removed, not just the first.
			if (l.x1 == p.x && l.y1 == p.y)
				i.remove();
		}
		repaint();
	}

	public void removeLineAtDest(Point p) {
		Iterator<Line> i = lines.iterator();
		while (i.hasNext()) {
			Line l = i.next();
			if (l.x2 == p.x && l.y2 == p.y)
				i.remove();
		}
		repaint();
	}

	public void removeLinesOwnedBy(TreeNode owner) {
		Iterator<Line> i = lines.iterator();
		while (i.hasNext()) {
			// The owner is compared by identity.
			if (i.next().owner == owner)
				i.remove();
		}
		repaint();
	}

	public void setCurrentLine(int x1, int y1, int x2, int y2) {
		// There is no repaint here, unlike addLine.
		currentLine = new Line(x1, y1, x2, y2, null);
	}

	public void resetCurrentLine() {
		currentLine = null;
	}

	public int getNextSeqNumber() {
		// The numbers start at 1. reset() leaves this counter alone, so they keep growing across
		// layouts.
		return ++seqNumber;
	}

	public void setArrowHead(boolean arrowHead) {
		this.arrowHead = arrowHead;
		repaint();
	}

	/**
	 * Grows the area the scroll pane covers so that (x,y) plus a margin is inside it.
	 */
	public void updateScrollSize(int x, int y) {
		boolean changed = false;
		// The size only grows; only reset() brings it back down.
		if (x + MARGIN > scrollWidth) {
			scrollWidth = x + MARGIN;
			changed = true;
		}
		if (y + MARGIN > scrollHeight) {
			scrollHeight = y + MARGIN;
			changed = true;
		}
		if (changed) {
			setPreferredSize(new Dimension(scrollWidth, scrollHeight));
			revalidate();
		}
	}

	/**
	 * Forgets the arcs, the rubber-band line and the scroll size before the plan is laid out
	 * again: every node draws its arcs anew (updatePosition) and the layout sets the size.
	 */
	public void reset() {
		lines = new LinkedList<Line>();
		currentLine = null;
		scrollWidth = 0;
		scrollHeight = 0;
		setPreferredSize(new Dimension(0, 0));
		revalidate();
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.black);
		Iterator<Line> i = lines.iterator();
		while (i.hasNext()) {
			Line l = i.next();
			g2.drawLine(l.x1, l.y1, l.x2, l.y2);
			if (arrowHead)
				drawArrowHead(g2, l);
		}
		if (currentLine != null) {
			Stroke old = g2.getStroke();
			// A dashed stroke: 4 pixels drawn, 4 skipped.
			g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f));
			g2.setColor(Color.gray);
			g2.drawLine(currentLine.x1, currentLine.y1, currentLine.x2, currentLine.y2);
			// The old stroke is restored for the later painting that uses this Graphics.
			g2.setStroke(old);
		}
	}

	/** Arrow head at the child's end of the arc. */
	private void drawArrowHead(Graphics2D g2, Line l) {
		// Two 9-pixel wings go back from the tip at ±π/7 around the arc's direction.
		double angle = Math.atan2(l.y2 - l.y1, l.x2 - l.x1);
		int len = 9;
		int xa = (int) Math.round(l.x2 - len * Math.cos(angle - Math.PI / 7));
		int ya = (int) Math.round(l.y2 - len * Math.sin(angle - Math.PI / 7));
		int xb = (int) Math.round(l.x2 - len * Math.cos(angle + Math.PI / 7));
		int yb = (int) Math.round(l.y2 - len * Math.sin(angle + Math.PI / 7));
		g2.fillPolygon(new int[] { l.x2, xa, xb }, new int[] { l.y2, ya, yb }, 3);
	}
}
