/*
 * Switches a component's pointer to the busy cursor and back to the platform default.
 */
package sco.tta12.utils;

import java.awt.Component;
import java.awt.Cursor;

public class TTAUtilities {
	public static void waitCursor(Component c) {
		c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void defaultCursor(Component c) {
		c.setCursor(Cursor.getDefaultCursor());
	}
}
