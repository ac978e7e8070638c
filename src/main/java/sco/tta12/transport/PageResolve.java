package sco.tta12.transport;

/** The addresses of the server's pages, relative to the applets' code base. */
public class PageResolve {
	public static String getEntryPage() {
		return "../index.html";
	}

	public static String getLicenseDetailsScript(String query) {
		return "../cgi-bin/ttalicense.cgi/?" + query;
	}

	/** the webtop script's page for that query (the light webtop, a launch) */
	public static String getWebtopScript(String query) {
		return "../cgi-bin/ttawebtop.cgi/?" + query + "&" + timestamp();
	}

	/** keeps the browser from showing a cached page */
	public static String timestamp() {
		return "ts=" + System.currentTimeMillis();
	}
}
