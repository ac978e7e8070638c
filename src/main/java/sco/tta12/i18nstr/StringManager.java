/*
 * Keeps one loaded table of strings, reloads it on first use and whenever the locale to use
 * changes, and looks strings up by key.
 */
package sco.tta12.i18nstr;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import sco.tta12.utils.TTAProperties;

/** The client's strings, by table and id, in the locale to use (English where there is no translation). */
public class StringManager {
	private static Properties s_strings;
	private static int s_locale;

	public static synchronized String getString(int table, int id) {
		int locale = TTAProperties.getLocaleToUse();
		// English is read only when the locale's file is absent, not for keys that file lacks.
		if (s_strings == null || locale != s_locale) {
			s_locale = locale;
			s_strings = new Properties();
			InputStream in = StringManager.class.getResourceAsStream("strings_" + LocaleMapper.getName(locale) + ".properties");
			try {
				if (in == null) {
					in = StringManager.class.getResourceAsStream("strings_en.properties");
				}
				s_strings.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException e) {}
		}
		// Table 3, id 13 looks up the key "3.13".
		return s_strings.getProperty(table + "." + id, "");
	}
}
