package sco.tta12.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Conversions between text and its %-escaped UTF-8 form, as it stands in pages and URLs. */
public class StringUtils {
	public static String URLToUnicode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;	// not escaped after all
		}
	}

	public static String unicodeToURL(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
