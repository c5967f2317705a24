package mivalia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.io.Serializable;

/**
 * Default border of JResizer: a grip line along the top edge. The mouse
 * events come from the container of the resizer, so the offset set by
 * JResizer (the resizer's y) tells where the top edge is.
 */
public class DefaultResizableBorder implements ResizableBorder, Serializable {
	private static final long serialVersionUID = 4126738419051376812L;

	private int dist = 4;
	private int offset = 0;

	public DefaultResizableBorder(int dist) {
		this.dist = dist;
	}

	public void setOffset(int _offset) {
		offset = _offset;
	}

	public Insets getBorderInsets(Component component) {
		// Only the top edge takes space.
		return new Insets(dist, 0, 0, 0);
	}

	public boolean isBorderOpaque() {
		return false;
	}

	public void paintBorder(Component component, Graphics g, int x, int y, int w, int h) {
		g.setColor(Color.lightGray);
		g.fillRect(x, y, w, dist);
		g.setColor(Color.gray);
		// The line runs along the middle of the strip. For example, dist = 4 draws it at y+2.
		g.drawLine(x, y + dist / 2, x + w - 1, y + dist / 2);
	}

	/**
	 * N_RESIZE_CURSOR on the top edge (offset <= y < offset+dist), the default cursor elsewhere.
	 */
	public int getResizeCursor(MouseEvent me) {
		int y = me.getY();
		// The event is in container coordinates, so the strip starts at offset, not at 0.
		if (y >= offset && y < offset + dist)
			return Cursor.N_RESIZE_CURSOR;
		return Cursor.DEFAULT_CURSOR;
	}
}
