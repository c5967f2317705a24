package smooth.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Settings shared by the smooth text delegates.
 */
public class SmoothUtilities {
	/**
	 * Turns antialiasing on for shapes and text, so that what is painted next on g is smoothed.
	 * A Graphics that is not a Graphics2D is left as it is.
	 */
	public static void configureGraphics( Graphics g ) {
		if ( g instanceof Graphics2D ) {
			Graphics2D g2 = ( Graphics2D ) g;
			// The hints are set on g itself, so they also apply to anything painted afterwards
			// with the same Graphics.
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
								 RenderingHints.VALUE_ANTIALIAS_ON );
			g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
								 RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		}
	}
}
