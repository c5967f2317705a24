/*
 * Wraps one component in a JComponent with a handle border so that a line can be dragged out from
 * a handle. setDialog supplies the window whose cursor is changed and the panel to draw on, then
 * installs the border, which attaches resizeListener. Until setDialog has run, dialog is null and
 * the listener's calls on it would fail.
 */
package mivalia;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

public class HandleGUI extends JComponent implements Serializable{
	private static final long serialVersionUID = 2803395786665696064L;
	
	private Component dialog;
	private Component panel;
	private Component button;
	private ResizableBorder border;
	
	public HandleGUI(Component comp) {
		// The default handle border has 6-pixel handles.
		this(comp, new HandleBorder(6));
	}
	
	public HandleGUI(Component comp, ResizableBorder _border) {
		super();
		setLayout(new BorderLayout());

		add(comp);
		button = comp;
		dialog = null;
		border = _border;
	}

	public void setDialog(Component _dialog, Component _panel) {
		dialog = _dialog;
		panel = _panel;
		setBorder(border);
	}

	/**
	 * Drops the listener before adding it again, so calling setBorder more than once leaves a
	 * single registration; a border that is not a ResizableBorder attaches no listener.
	 */
	public void setBorder(Border border)
	{
		if (resizeListener != null && panel != null)
		{
			removeMouseListener(resizeListener);
			removeMouseMotionListener(resizeListener);
		}
		if (border instanceof ResizableBorder)
		{
			addMouseListener(resizeListener);
			addMouseMotionListener(resizeListener);
		}
		super.setBorder(border);
	}

	/**
	 * Repaints the parent and revalidates it so a changed size is laid out; the cast needs the
	 * parent to be a JComponent.
	 */
	private void didResized() {
		if (getParent() != null)
		{
			getParent().repaint();
			invalidate();
			((JComponent)getParent()).revalidate();
		}
	}

	MouseInputListener resizeListener = new MouseInputAdapter() {
		private int cursor;

		// The border decides the cursor from the mouse position: crosshair over a handle, default
		// elsewhere.
		public void mouseMoved(MouseEvent me) {
			ResizableBorder border = (ResizableBorder)getBorder();
			border.setOffset(getY());
			dialog.setCursor(Cursor.getPredefinedCursor(border.getResizeCursor(me)));
		}

		public void mouseExited(MouseEvent mouseEvent) {
			dialog.setCursor(Cursor.getDefaultCursor());
		}
		
		private Point startPos = null;
		// The cursor chosen at press time is kept for the whole drag, so a drag only draws when it
		// starts on a handle.
		public void mousePressed(MouseEvent me) {
			ResizableBorder border = (ResizableBorder)getBorder();
			cursor = border.getResizeCursor(me);
			startPos = me.getPoint();
		}
		
		public void mouseDragged(MouseEvent me) {
			if (startPos != null && cursor == Cursor.CROSSHAIR_CURSOR) {
				Graphics G = panel.getGraphics();
				panel.repaint();
				// Both ends are shifted by this component's position in its parent, so the line
				// runs from the press point to the mouse in that coordinate space.
				G.drawLine(startPos.x+getX(), startPos.y+getY(), me.getX() + getX(), me.getY() + getY());
				dialog.setCursor(Cursor.getPredefinedCursor(cursor));
			}
		}

		// Clearing startPos ends the drag, so later drag events draw nothing until the next press.
		public void mouseReleased(MouseEvent mouseEvent) {
			startPos = null;
			dialog.setCursor(Cursor.getDefaultCursor());
		}
	};
}
