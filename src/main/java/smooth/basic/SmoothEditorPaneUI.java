/*
 * A Swing editor-pane UI delegate built on BasicEditorPaneUI.
 */
package smooth.basic;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicEditorPaneUI;

import smooth.util.SmoothUtilities;

public class SmoothEditorPaneUI extends BasicEditorPaneUI {
    public static ComponentUI createUI( JComponent c ) {
        return new SmoothEditorPaneUI();
    }

    /**
     * Configures the Graphics through SmoothUtilities before the base class paints the text.
     */
    protected void paintSafely( Graphics g ) {
        SmoothUtilities.configureGraphics( g );

        super.paintSafely( g );
    }
}
