package sco.tta12.i18nstr;

public class LocaleMapper {
	private static final String[] NAMES = { "en", "en", "fr", "de", "ja" };

	/** the locale's name as it stands in image and resource paths */
	public static String getName(int locale) {
		return locale >= 0 && locale < NAMES.length ? NAMES[locale] : NAMES[0];
	}
}
