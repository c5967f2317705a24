/*
 * Looks up strings in the mivalia.messages bundle, which is loaded once when the class is
 * initialized.
 */
package mivalia;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings of the package, read from mivalia/messages.properties.
 */
public class Messages {
	private static final String BUNDLE_NAME = "mivalia.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, such as "!title!", instead
			// of an exception.
			return '!' + key + '!';
		}
	}
}
