package sco.tta12.utils;

public class CompString {
	/** the format with its %s replaced by the argument */
	public static StringBuffer compStringBuffer(String format, String arg) {
		int i = format.indexOf("%s");
		return new StringBuffer(i < 0 ? format : format.substring(0, i) + arg + format.substring(i + 2));
	}
}
