package sco.tta12.utils;

/** The client's log: it goes to the browser's Java console. */
public class Log {
	public static void TTAVlog(String s) {
		System.out.println(s);
	}
}
