/*
 * A Swing password-field UI delegate built on BasicPasswordFieldUI.
 */
package smooth.basic;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;

import smooth.util.SmoothUtilities;

public class SmoothPasswordFieldUI extends BasicPasswordFieldUI {
    public static ComponentUI createUI( JComponent c ) {
        return new SmoothPasswordFieldUI();
    }

    /**
     * SmoothUtilities prepares the Graphics first, so the base painting uses its settings.
     */
    protected void paintSafely( Graphics g ) {
        SmoothUtilities.configureGraphics( g );

        super.paintSafely( g );
    }
}
