/*
 * A text-pane UI delegate built on the Windows look's WindowsTextPaneUI.
 */
package smooth.windows;

import com.sun.java.swing.plaf.windows.WindowsTextPaneUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import smooth.util.SmoothUtilities;

public class SmoothTextPaneUI extends WindowsTextPaneUI {
    public static ComponentUI createUI( JComponent c ) {
        return new SmoothTextPaneUI();
    }

    /**
     * SmoothUtilities configures the Graphics before the Windows base class paints.
     */
    protected void paintSafely( Graphics g ) {
        SmoothUtilities.configureGraphics( g );

        super.paintSafely( g );
    }
}
