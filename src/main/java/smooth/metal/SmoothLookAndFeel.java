/*
 * Metal look and feel whose text components use the smooth delegates in place of Metal's own.
 */
package smooth.metal;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The Metal look and feel with the smooth (antialiased) text delegates.
 */
public class SmoothLookAndFeel extends MetalLookAndFeel {

	protected void initClassDefaults( UIDefaults table ) {
		// Super runs first so all of Metal's defaults exist; putDefaults then overrides only these
		// six text keys, and every other component keeps Metal's UI class.
		super.initClassDefaults( table );
		Object[] uiDefaults = {
			"TextFieldUI", "smooth.metal.SmoothTextFieldUI",
			"TextAreaUI", "smooth.basic.SmoothTextAreaUI",
			"PasswordFieldUI", "smooth.basic.SmoothPasswordFieldUI",
			"EditorPaneUI", "smooth.basic.SmoothEditorPaneUI",
			"TextPaneUI", "smooth.basic.SmoothTextPaneUI",
			"FormattedTextFieldUI", "smooth.basic.SmoothFormattedTextFieldUI",
		};
		table.putDefaults( uiDefaults );
	}
}
