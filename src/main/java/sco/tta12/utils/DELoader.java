package sco.tta12.utils;

/** Downloads the webtop's display part in the background, one class at each call. */
public class DELoader {
	private static final String[] CLASSES = {
		"sco.tta12.ltray.IIconHost", "sco.tta12.ltray.TextFormatter", "sco.tta12.ltray.IconNotify",
		"sco.tta12.ltray.SmartIcon", "sco.tta12.awtoutofplace.DENameMapper" };
	private static int s_next;
	private static ClassLoader s_loader = DELoader.class.getClassLoader();

	/** the applet class loader, which downloads from the code base */
	public static void setLoader(ClassLoader loader) {
		s_loader = loader;
	}

	public static synchronized void Load() {
		if (s_next < CLASSES.length) {
			try {
				Class.forName(CLASSES[s_next], true, s_loader);
			} catch (Throwable t) {
				Log.TTAVlog("DELoader: " + CLASSES[s_next] + " not loaded: " + t);
			}
			s_next++;
		}
	}

	public static boolean LoadDone() {
		return s_next >= CLASSES.length;
	}
}
