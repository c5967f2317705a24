/*
 * A Swing text-area UI delegate built on BasicTextAreaUI.
 */
package smooth.basic;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;

import smooth.util.SmoothUtilities;

public class SmoothTextAreaUI extends BasicTextAreaUI {
    public static ComponentUI createUI( JComponent c ) {
        return new SmoothTextAreaUI();
    }

    /**
     * Configures the Graphics through SmoothUtilities before the base painting.
     */
    protected void paintSafely( Graphics g ) {
        SmoothUtilities.configureGraphics( g );

        super.paintSafely( g );
    }
}
