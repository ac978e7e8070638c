package sco.tta12.awtoutofplace;

import java.applet.Applet;

import sco.tta12.utils.DELoader;

/** Records the applet whose class loader DELoader downloads the webtop's display part through. */
public class DENameMapper {
	public DENameMapper(Applet applet, int asadPort) {
		DELoader.setLoader(applet.getClass().getClassLoader());
	}
}
