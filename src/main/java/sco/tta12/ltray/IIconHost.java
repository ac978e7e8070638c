package sco.tta12.ltray;

import java.applet.Applet;
import java.net.URL;

/** What an icon asks of the tray that holds it. */
public interface IIconHost {
	void showStatus(String status);

	/** the pointer has left an icon */
	void exitedIcon();

	void showDocument(URL url, String target);

	Applet getApplet();
}
