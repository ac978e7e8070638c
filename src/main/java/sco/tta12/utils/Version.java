/*
 * Compares the page's TTAVersion parameter with this release and, on a mismatch, logs it and sends
 * the browser to the entry page.
 */
package sco.tta12.utils;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

import sco.tta12.transport.PageResolve;

/** Keeps a page made for another release from running with these classes. */
public class Version {
	public static final String RELEASE = "1.2";

	public static boolean checkTTAVersion(Applet applet) {
		String wanted = applet.getParameter("TTAVersion");
		// A missing parameter counts as a match.
		if (wanted == null || wanted.equals(RELEASE)) {
			return true;
		}
		Log.TTAVlog("Version.checkTTAVersion: the page is for release " + wanted + ", the classes are " + RELEASE);
		try {
			// "_top" replaces the whole window; a malformed URL is skipped, and false is still
			// returned.
			applet.getAppletContext().showDocument(new URL(applet.getCodeBase(), PageResolve.getEntryPage()), "_top");
		} catch (MalformedURLException e) {}
		return false;
	}
}
