/*
 * An editor-pane UI delegate built on the Windows look's WindowsEditorPaneUI.
 */
package smooth.windows;

import com.sun.java.swing.plaf.windows.WindowsEditorPaneUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import smooth.util.SmoothUtilities;

public class SmoothEditorPaneUI extends WindowsEditorPaneUI {
    public static ComponentUI createUI( JComponent c ) {
        return new SmoothEditorPaneUI();
    }

    /**
     * SmoothUtilities configures the Graphics before the Windows base class paints.
     */
    protected void paintSafely( Graphics g ) {
        SmoothUtilities.configureGraphics( g );

        super.paintSafely( g );
    }
}
