/*
 * Keeps settings in static fields, so every applet loaded by the same class loader sees one copy;
 * each setter overwrites the last value without locking.
 */
package sco.tta12.utils;

import java.net.URL;

import sco.tta12.datastore.DOOrgType;

/** What the applets of one browser JVM share. */
public class TTAProperties {
	/**
	 * Getters return locale 1 until a page sets another.
	 */
	private static int s_locale = 1;
	private static DOOrgType s_authPerson;
	private static URL s_licWarnURL;
	private static String s_MSTSCLoc;

	public static void setPreferredLocale(int locale) {
		s_locale = locale;
	}

	public static int getLocaleToUse() {
		return s_locale;
	}

	public static void setAuthPerson(DOOrgType person) {
		s_authPerson = person;
	}

	public static void setLicWarnURL(URL url) {
		s_licWarnURL = url;
	}

	public static URL getLicWarnURL() {
		return s_licWarnURL;
	}

	public static void setMSTSCLoc(String location) {
		s_MSTSCLoc = location;
	}
}
