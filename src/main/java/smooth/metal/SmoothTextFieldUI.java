/*
 * A text-field UI delegate built on the Metal look's MetalTextFieldUI.
 */
package smooth.metal;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;

import smooth.util.SmoothUtilities;

public class SmoothTextFieldUI extends MetalTextFieldUI {
    public static ComponentUI createUI( JComponent c ) {
        return new SmoothTextFieldUI();
    }

    /**
     * SmoothUtilities configures the Graphics before the Metal base class paints.
     */
    protected void paintSafely( Graphics g ) {
        SmoothUtilities.configureGraphics( g );

        super.paintSafely( g );
    }
}
