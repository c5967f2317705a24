/*
 * Paints an LTree as a top-down diagram in a scrollable panel, with each node shown as a JButton
 * placed at coordinates taken from the tree. paintComponent calls drawVertical, which has the tree
 * recompute its layout and then recursively draws the edges and positions the buttons. Buttons are
 * created on the first paint and stored on the nodes, so later repaints only move them. The panel
 * does not track the viewport, so the caller must size it.
 */
package meldaLio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * JPanel used to paint LTrees.
 */
class LTreePanel extends JPanel implements Scrollable{
	
	static Color bg = new Color(255,242,183), fg = Color.black;
	
	LTree tree;
	Font currentFont;
	FontMetrics currentFontMetrics;
	int treeWidth, treeHeight;
	
	private int maxUnitIncrement = 1;
	static int levelHeight = 40;
	static int fontSize = 12;

	/**
	 * Create a panel
	 * @param t The tree to draw
	 */
	public LTreePanel(LTree t){
		tree = t;
		setBackground(bg);
		setForeground(fg);
		currentFont = new Font("SansSerif", Font.PLAIN, fontSize);
        currentFontMetrics = this.getFontMetrics(currentFont);
        setFont(currentFont);
        treeHeight = t.getHeight();
	}
	
	
	// ************ Implementation of Scrollable interface *************
	@Override
	public Dimension getPreferredSize(){
		// The preferred size is whatever size was last set; LTreeWindow sets it with setSize
		// before packing.
		return getSize();
	}

	@Override
	public Dimension getPreferredScrollableViewportSize(){
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		int currentPosition = 0;

		if (orientation == SwingConstants.HORIZONTAL)
			currentPosition = visibleRect.x;
		else
			currentPosition = visibleRect.y;

		// Snaps scrolling to multiples of maxUnitIncrement. With an increment of 10 at position
		// 37, scrolling up returns 7 (to 30) and scrolling down returns 3 (to 40); at 40,
		// scrolling up returns a full 10. With the default of 1, the result is always 1.
		if (direction < 0) {
			int newPosition = currentPosition - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
			if (newPosition == 0)
				return maxUnitIncrement;
			else
				return newPosition;
		}
		else return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,int direction) {
		// A block scroll moves one unit less than the visible extent, so one unit of the previous
		// view stays visible.
		if (orientation == SwingConstants.HORIZONTAL)
			return visibleRect.width - maxUnitIncrement;
		else
			return visibleRect.height - maxUnitIncrement;
	}

	/**
	 * Because neither dimension tracks the viewport, the scroll pane shows bars whenever the set
	 * size exceeds the visible area.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() 	{
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportHeight(){
		return false;
	}

	public void setMaxUnitIncrement(int pixels){
		maxUnitIncrement = pixels;
	}

	
	/**
	 * Draw the tree vertically on the graphics
	 * @param g The graphics
	 */
	public void drawVertical(Graphics g){
		Insets insets = getInsets();
		g.setFont(currentFont);
		// The layout is recomputed on every paint, before the absoluteX values below are read.
		tree.shrink(0);
		tree.fix();
		int minX = tree.findLeftmostNode().absoluteX,
			maxX = tree.findRightmostNode().absoluteX;
		int currentWidth = LTree.nodeWidth*2 - minX + maxX;
		int currentHeight = 30 + levelHeight * tree.getHeight();
		g.setFont(currentFont);
		// Shifting by nodeWidth - minX puts the leftmost node's centre nodeWidth pixels from the
		// left edge. For example, minX = -120 and nodeWidth = 60 give an offset of 180, so that
		// node's button spans x 30..90. The root sits at y = 30.
		drawVertical(g, tree, LTree.nodeWidth - minX, tree.absoluteX, 30, LTree.nodeWidth);
	}
	
	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		drawVertical(g);
	}

	/**
	 * Do the real work of drawVertical. Draws a tree.
	 */
	public void drawVertical(Graphics g, LTree T, int xtreeRoot, int xroot,  int yroot, int nodeWidth){//recursive
		int i;

		// Each edge runs from this node's centre to a child one levelHeight (40 px) lower, and is
		// drawn before recursing into that child.
		for (i = 0; i < T.childrenNo(); i++)
		{
			g.drawLine(xtreeRoot + xroot, yroot , xtreeRoot + T.accessChild(i).absoluteX, yroot + levelHeight);
			drawVertical(g, T.accessChild(i), xtreeRoot, T.accessChild(i).absoluteX, yroot + levelHeight, nodeWidth);
		}
		// The node itself handles its button's clicks.
		if (T.button == null){
			//create the node's button once and add it to the panel
            T.button = new JButton(T.text);
			T.button.setToolTipText(T.comment);
			T.button.setFont(currentFont);
			if (T.background != null) T.button.setBackground(T.background);
			if (T.foreground != null) T.button.setForeground(T.foreground);
			add(T.button);
			T.button.addActionListener(T);
		}
        // Nodes whose text starts with the View marker get double height. With a font height of
        // 15, that is 34 px instead of 19 px. The y offset always uses the single height, so the
        // extra height extends downward.
        int hnode = T.text.startsWith("<html><center>View") ? 2 * currentFontMetrics.getHeight() + 4
                : currentFontMetrics.getHeight() + 4;
		T.button.setBounds(xtreeRoot + xroot - nodeWidth/2, yroot - (currentFontMetrics.getHeight() + 4) / 2, nodeWidth, hnode);
	}
	
}
