/*
 * A password-field UI delegate built on the Windows look's WindowsPasswordFieldUI.
 */
package smooth.windows;

import com.sun.java.swing.plaf.windows.WindowsPasswordFieldUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import smooth.util.SmoothUtilities;

public class SmoothPasswordFieldUI extends WindowsPasswordFieldUI {
    public static ComponentUI createUI( JComponent c ) {
        return new SmoothPasswordFieldUI();
    }

    /**
     * SmoothUtilities configures the Graphics before the Windows base class paints.
     */
    protected void paintSafely( Graphics g ) {
        SmoothUtilities.configureGraphics( g );

        super.paintSafely( g );
    }
}
