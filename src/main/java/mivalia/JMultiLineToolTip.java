/*
 * Shows a tool tip whose plain text is drawn one line per '\n' segment, while text starting with
 * "<html>" keeps the standard Swing rendering. The tip installs its own UI in updateUI, and that
 * UI's paint and getPreferredSize split the text the same way, so the box matches what is drawn.
 */
package mivalia;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tool tip of the plan nodes: the tip text is shown on several lines, split at '\n'.
 * A text starting with "<html>" keeps the usual HTML rendering.
 */
public class JMultiLineToolTip extends JToolTip {
	private static final long serialVersionUID = -7410582716284530921L;

	public JMultiLineToolTip(JComponent owner) {
		super();
		setComponent(owner);
	}

	/**
	 * The JToolTip constructor calls updateUI, so the custom UI is installed before setComponent
	 * runs.
	 */
	public void updateUI() {
		setUI(new MultiLineToolTipUI());
	}

	private static boolean isHtml(String text) {
		return text != null && text.startsWith("<html>");
	}

	private static String[] lines(String text) {
		if (text == null)
			return new String[0];
		// Trailing empty strings are dropped by split, so "a\n\n" gives one line.
		return text.split("\n");
	}

	private static class MultiLineToolTipUI extends BasicToolTipUI {
		public void paint(Graphics g, JComponent c) {
			String text = ((JToolTip) c).getTipText();
			if (isHtml(text)) {
				super.paint(g, c);
				return;
			}
			g.setFont(c.getFont());
			g.setColor(c.getForeground());
			FontMetrics fm = g.getFontMetrics();
			Insets insets = c.getInsets();
			int y = insets.top + fm.getAscent();
			String[] l = lines(text);
			for (int i = 0; i < l.length; i++) {
				// The 3-pixel left pad matches the 6 added to the width in getPreferredSize.
				g.drawString(l[i], insets.left + 3, y);
				y += fm.getHeight();
			}
		}

		public Dimension getPreferredSize(JComponent c) {
			String text = ((JToolTip) c).getTipText();
			if (isHtml(text))
				return super.getPreferredSize(c);
			FontMetrics fm = c.getFontMetrics(c.getFont());
			Insets insets = c.getInsets();
			String[] l = lines(text);
			int width = 0;
			for (int i = 0; i < l.length; i++)
				width = Math.max(width, fm.stringWidth(l[i]));
			// Math.max keeps one line of height when lines returns an empty array for null text.
			return new Dimension(width + 6 + insets.left + insets.right,
					fm.getHeight() * Math.max(1, l.length) + insets.top + insets.bottom);
		}
	}
}
