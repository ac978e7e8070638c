package sco.tta12.authenticate;

import java.awt.Image;
import java.awt.MediaTracker;

/** What the login view needs of the applet that shows it. */
public interface ILoginViewOwner {
	boolean buttonClick(String button);

	MediaTracker getMediaTracker();

	Image getImage(String fileName);

	String getParameter(String name);
}
