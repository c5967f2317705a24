/*
 * A Swing formatted-text-field UI delegate built on BasicFormattedTextFieldUI.
 */
package smooth.basic;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFormattedTextFieldUI;

import smooth.util.SmoothUtilities;

public class SmoothFormattedTextFieldUI extends BasicFormattedTextFieldUI {
	public static ComponentUI createUI( JComponent c ) {
		return new SmoothFormattedTextFieldUI();
	}

	/**
	 * Configures the Graphics through SmoothUtilities before the base painting runs.
	 */
	protected void paintSafely( Graphics g ) {
		SmoothUtilities.configureGraphics( g );

		super.paintSafely( g );
	}
}
