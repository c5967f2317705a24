/*
 * A Swing text-pane UI delegate built on BasicTextPaneUI.
 */
package smooth.basic;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextPaneUI;

import smooth.util.SmoothUtilities;

public class SmoothTextPaneUI extends BasicTextPaneUI {
    public static ComponentUI createUI( JComponent c ) {
        return new SmoothTextPaneUI();
    }

    /**
     * Configures the Graphics through SmoothUtilities before the base painting.
     */
    protected void paintSafely( Graphics g ) {
        SmoothUtilities.configureGraphics( g );

        super.paintSafely( g );
    }
}
