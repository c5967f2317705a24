/*
 * Paints a white-edged black rectangle around a tree node and, only while a LogicTreeNode or
 * PhysicalTreeNode reports the mouse over it, eight small square handles. getRectangle places each
 * handle by compass location, and the same geometry drives painting, hit testing in getLocation,
 * the crosshair cursor in getResizeCursor and the handle centres in normalizeHandle. The border
 * takes up dist pixels on each side, so handles sit in that band.
 */
package mivalia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.SwingConstants;

/**
 * class HandleBorder
 *
 * This is an implementation of the <code>ResizableBorder</code> interface.
 * It's a black line border with handles, shown while the mouse is over the node.
 */
public class HandleBorder implements ResizableBorder, Serializable{
	
	private static final long serialVersionUID = 6883694881888824529L;
	
	/**
	 * Side length of each square handle and width of the border band on each side; the constructor
	 * sets it.
	 */
	private int dist = 6;
	private int offset = 0;

	/**
	 * Each loop stops at length - 2, so the trailing 0 and -1 are never used as handle positions;
	 * only the eight compass entries are.
	 */
	int[] locations = {
			SwingConstants.NORTH,
			SwingConstants.SOUTH,
			SwingConstants.WEST,
			SwingConstants.EAST,
			SwingConstants.NORTH_WEST,
			SwingConstants.NORTH_EAST,
			SwingConstants.SOUTH_WEST,
			SwingConstants.SOUTH_EAST,
			0,
			-1
	};
	
	/**
	 * Matched by index to locations, so the cursor for a location is at the same position.
	 */
	int[] cursors = {
			Cursor.N_RESIZE_CURSOR,
			Cursor.S_RESIZE_CURSOR,
			Cursor.W_RESIZE_CURSOR,
			Cursor.E_RESIZE_CURSOR,
			Cursor.NW_RESIZE_CURSOR,
			Cursor.NE_RESIZE_CURSOR,
			Cursor.SW_RESIZE_CURSOR,
			Cursor.SE_RESIZE_CURSOR,
			Cursor.MOVE_CURSOR,
			0
	};
	
	public HandleBorder(int dist)
	{
		this.dist = dist;
	}
	
	public void setOffset(int _offset) {
		offset = _offset;
	}
	
	
	public Insets getBorderInsets(Component component)
	{
		return new Insets(dist,dist,dist,dist);
	}
	
	
	public Insets getBorderInsets(Component component, Insets insets){
		Insets res = new Insets(dist, dist, dist, dist);
		insets = res;
		
		return res;
	}

	
	public boolean isBorderOpaque()
	{
		return false;
	}
	
	
	public void paintBorder(Component component, Graphics g, int x, int y, int w, int h){
		
		//Border
		g.setColor(Color.white);
		// Three white outlines at 1, 2 and 3 pixels outside the black frame give it a light halo
		// against the background.
		g.drawRect(x + dist / 2 - 1, y + dist / 2 - 1, w - dist + 2, h - dist + 2);
		g.drawRect(x + dist / 2 - 2, y + dist / 2 - 2, w - dist + 4, h - dist + 4);
		g.drawRect(x + dist / 2 - 3, y + dist / 2 - 3, w - dist + 6, h - dist + 6);
		
		g.setColor(Color.black);
		// Inset by dist / 2 so the line runs through the centres of the handles; with dist 6 and w
		// 120 it spans x 3 to 117.
		g.drawRect(x +  dist / 2, y + dist / 2, w - dist, h - dist);
		
	    LogicTreeNode node = null;
	    PhysicalTreeNode pnode = null;
	    
		// A component of neither node type gets only the frame and no handles.
		try {
			node = ((LogicTreeNode)component);
		}
		catch(ClassCastException e) {
			try {
				pnode = ((PhysicalTreeNode)component);
			}
			catch(ClassCastException e2) {
				return;
			}
		}
	    
		if(node != null && !node.hasMouse()) {
			return;
		}
		
		if(pnode != null && !pnode.hasMouse()) {
			return;
		}
		
		for (int i = 0; i < locations.length - 2; i++) {
			Rectangle rect = getRectangle(x, y, w, h, locations[i]);
			g.setColor(Color.WHITE);
			// Width and height are reduced by one because drawRect covers one pixel more than its
			// size, so fill and outline cover the same dist by dist square.
			g.fillRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
			g.setColor(Color.BLACK);
			g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
		}

	}

	private Rectangle getRectangle(int x, int y, int w, int h, int location)
	{
		switch (location) {
		case SwingConstants.NORTH:
			// Example with x = y = 0, w 120, h 60, dist 6: NORTH starts at (57, 0), EAST at (114,
			// 27), SOUTH at (57, 54).
			return new Rectangle(x + w / 2 - dist / 2, y, dist, dist);
		case SwingConstants.NORTH_EAST:
			// The NORTH_EAST and NORTH_WEST handles are not at the corners: they sit on the top
			// edge with a left side at two thirds of the width, or a right side at one third; for
			// w 120 that is x 80 and x 34 to 40. The southern pair mirrors this on the bottom
			// edge.
			return new Rectangle(x + 2 * w / 3, y, dist, dist);
		case SwingConstants.EAST:
			return new Rectangle(x + w - dist, y + h / 2 - dist / 2, dist, dist);
		case SwingConstants.SOUTH_EAST:
			return new Rectangle(x + 2 *w / 3, y + h - dist, dist, dist);
		case SwingConstants.SOUTH:
			return new Rectangle(x + w / 2 - dist / 2, y + h - dist, dist, dist);
		case SwingConstants.SOUTH_WEST:
			return new Rectangle(x + w / 3 - dist, y + h - dist, dist, dist);
		case SwingConstants.WEST:
			return new Rectangle(x, y + h /2 - dist / 2, dist, dist);
		case SwingConstants.NORTH_WEST:
			return new Rectangle(x + w / 3 - dist, y, dist, dist);
		default:
			return null;
		}
	}
	
	/**
	 * Gives the centre of each handle in the component's own coordinates, matching getRectangle;
	 * for w 120 and dist 6, NORTH_WEST yields (37, 3).
	 */
	public Point normalizeHandle(Component comp, int location) {
		int w = comp.getWidth();
		int h = comp.getHeight();
		
		switch (location) {
		case SwingConstants.NORTH:
			return new Point(w / 2, dist / 2);
		case SwingConstants.NORTH_EAST:
			return new Point(2 * w / 3 + dist / 2, dist / 2);
		case SwingConstants.EAST:
			return new Point(w - dist / 2, h / 2);
		case SwingConstants.SOUTH_EAST:
			return new Point(2 * w / 3 + dist / 2, h - dist / 2);
		case SwingConstants.SOUTH:
			return new Point(w / 2, h - dist / 2);
		case SwingConstants.SOUTH_WEST:
			return new Point(w / 3 - dist / 2, h - dist / 2);
		case SwingConstants.WEST:
			return new Point(dist / 2, h / 2);
		case SwingConstants.NORTH_WEST:
			return new Point(w / 3 - dist / 2, dist / 2);
		default:
			return null;
		}
	}
	
	public int getLocation(Component comp, Point p)
	{
		int w = comp.getWidth();
		int h = comp.getHeight();
		
		if (comp == null || p == null)
		{
			return -1;
		}
		Rectangle bounds = new Rectangle(0, 0, w, h);
		if (!bounds.contains(p))
		{
			return -1;
		}
		// The inner area inside the border band does not count as a handle, so a point there
		// yields -1.
		Rectangle actualBounds = new Rectangle(dist, 
				dist,
				w - 2 * dist,
				h - 2 * dist);
		if (actualBounds.contains(p))
		{
			return -1;
		}
		// The first handle whose square contains the point wins, checked in the order of the
		// locations array.
		for (int i = 0; i < locations.length - 2; i++)
		{
			Rectangle rect = getRectangle(0, 0, w, h, locations[i]);
			if (rect.contains(p))
			{
	 			return locations[i];
			}
		}
		return -1;
	}
	
	/**
	 * Uses the same tests as getLocation but gives a cursor type: 0 (Cursor.DEFAULT_CURSOR)
	 * outside the component, in the inner area or away from handles.
	 */
	public int getResizeCursor(MouseEvent me) {
		Component comp = me.getComponent();
		int w = comp.getWidth();
		int h = comp.getHeight();

		Rectangle bounds = new Rectangle(0, 0, w, h);
		
		if (me == null || me.getPoint() == null)
		{
			return 0;
		}
		
		if (!bounds.contains(me.getPoint()))
		{
			return 0;
		}
		
		Rectangle actualBounds = new Rectangle(dist, 
				dist,
				w - 2 * dist,
				h - 2 * dist);
		
		if (actualBounds.contains(me.getPoint()))
		{
			return 0;
		}
		for (int i = 0; i < locations.length - 2; i++)
		{
			Rectangle rect = getRectangle(0, 0, w, h, locations[i]);
			if (rect.contains(me.getPoint()))
			{
				// Every handle gives the crosshair rather than its own resize cursor; the drag
				// listener in HandleGUI checks for this value.
				return Cursor.CROSSHAIR_CURSOR;
			}
		}
		return 0;
	}	
}
