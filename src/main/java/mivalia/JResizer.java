/*
 * Wraps a component so that dragging its top edge changes its preferred height within limits set
 * by an enclosing dialog. Unlike the handle wrapper, the resize listener is attached to the given
 * panel, not to this component, so mouse positions arrive in the panel's coordinates and are
 * corrected by this component's y. setDialog must run before use, because setBorder adds the
 * listener to panel and the listener changes dialog's cursor.
 */
package mivalia;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

public class JResizer extends JComponent{
	/*
	 * Attributes
	 */
	private static final long serialVersionUID = -3618816423701060267L;
	private transient Component dialog;
	private transient Component panel;
	private transient ResizableBorder border;

	
	/*
	 * Constructors
	 */
	public JResizer(Component comp) {
		// The default border is a DefaultResizableBorder with a width of 4.
		this(comp, new DefaultResizableBorder(4));
	}
	
	public JResizer(Component comp, ResizableBorder _border) {
		super();
		setLayout(new BorderLayout());

		add(comp);
		dialog = null;
		border = _border;
	}

	
	/*
	 * Methods
	 */
	public void setDialog(Component _dialog, Component _panel) {
		dialog = _dialog;
		panel = _panel;
		setBorder(border);
	}

	
	/**
	 * Removes the old registration from panel first, so repeated calls keep one listener on it.
	 */
	public void setBorder(Border border)
	{
		if (resizeListener != null && panel != null)
		{
			panel.removeMouseListener(resizeListener);
			panel.removeMouseMotionListener(resizeListener);
		}
		if (border instanceof ResizableBorder)
		{
			panel.addMouseListener(resizeListener);
			panel.addMouseMotionListener(resizeListener);
		}
		super.setBorder(border);
	}

	
	/**
	 * After a new preferred size the parent is repainted and revalidated so the layout applies it;
	 * the parent must be a JComponent.
	 */
	private void didResized() {
		if (getParent() != null)
		{
			getParent().repaint();
			this.invalidate();
			((JComponent)getParent()).revalidate();
		}
	}

	
	/*
	 *  Inner class
	 */
	transient MouseInputListener resizeListener = new MouseInputAdapter() {
		private transient int cursor;

		public void mouseMoved(MouseEvent me) {
			ResizableBorder border = (ResizableBorder)getBorder();
			// Passes this component's y within its parent to the border before asking for the
			// cursor, because the event point is in the panel's coordinates.
			border.setOffset(getY());
			dialog.setCursor(Cursor.getPredefinedCursor(border.getResizeCursor(me)));
		}

		public void mouseExited(MouseEvent mouseEvent) {
			dialog.setCursor(Cursor.getDefaultCursor());
		}
		
		private transient Point startPos = null;
		public void mousePressed(MouseEvent me) {
			ResizableBorder border = (ResizableBorder)getBorder();
			cursor = border.getResizeCursor(me);
			startPos = me.getPoint();
			// Stores the press height relative to this component, e.g. a press at panel y 200 with
			// the component at y 180 keeps 20.
			startPos.y -= getY();
		}
		
		public void mouseDragged(MouseEvent me) {
			if (startPos != null) {
				// Continuing the example, a drag to y 190 with the component still at 180 gives dy
				// = 190 - 20 - 180 = -10, so the height grows by 10; once the component has moved
				// up to y 170, the same mouse position gives dy 0 and no further growth.
				int dy = me.getY() - startPos.y - getY();
				
				//Resize from the top edge, keeping the height within the dialog's limits
				if(cursor == Cursor.N_RESIZE_CURSOR && getHeight() - dy > 60 && getHeight() - dy < dialog.getHeight() - 70) {
					// Runs only with the north cursor and a new height above 60 and below the
					// dialog height minus 70; e.g. a height of 100 with dy -10 becomes 110 if the
					// dialog is taller than 180.
					setPreferredSize(new Dimension(getWidth(), getHeight() - dy));
					didResized();
				}
				// The pressed cursor stays on the dialog for the whole drag, even when a step is
				// refused.
				dialog.setCursor(Cursor.getPredefinedCursor(cursor));
			}
		}

		public void mouseReleased(MouseEvent mouseEvent) {
			// Clears the drag start but does not reset the cursor; the next mouseMoved sets it
			// again.
			startPos = null;
		}
	};
}
