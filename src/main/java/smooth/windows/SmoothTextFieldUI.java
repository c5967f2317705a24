/*
 * A text-field UI delegate built on the Windows look's WindowsTextFieldUI.
 */
package smooth.windows;

import com.sun.java.swing.plaf.windows.WindowsTextFieldUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import smooth.util.SmoothUtilities;

public class SmoothTextFieldUI extends WindowsTextFieldUI {
    public static ComponentUI createUI( JComponent c ) {
        return new SmoothTextFieldUI();
    }

    /**
     * SmoothUtilities configures the Graphics before the Windows base class paints.
     */
    protected void paintSafely( Graphics g ) {
        SmoothUtilities.configureGraphics( g );

        super.paintSafely( g );
    }
}
