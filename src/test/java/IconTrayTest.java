import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import sco.tta12.ltray.SmartIcon;
import sco.tta12.utils.DELoader;

/** SmartIconHost as the browser stand-in loads it after a login through LoginApp. */
public class IconTrayTest extends BrowserTest {
	/**
	 * Fred's full name, used both to log in and as the name the status line is expected to show.
	 */
	static final String FRED = ".../_ens/o=Example/ou=Sales/cn=Fred Bloggs";
	/**
	 * Colours the tests look for in painted pixels, compared as 24-bit RGB without alpha.
	 */
	static final int ICON = 0x204080, FALLBACK = 0x808080, OPEN = 0xffff00, OBJECT_BG = 0xf0e0c0, HOST_BG = 0xc0e0f0;
	/**
	 * Matches the LabelColor=ff0000 parameter that open() gives every tray, so label() can find
	 * the label's pixels by colour alone.
	 */
	static final int LABEL = 0xff0000;

	@Before
	public void startServer() throws Exception {
		server("");
	}

	/** logs Fred Bloggs of Sales in, whose webtop has a Terminal and a Calculator; the tray's page is next */
	private void open(String... params) throws Exception {
		String[] tray = { "--", "SmartIconHost", "ASADPort=" + m_asadPort, "ObjectCount=2", "LabelColor=ff0000", "BorderWidth=2" };
		String[] args = new String[tray.length + params.length];
		System.arraycopy(tray, 0, args, 0, tray.length);
		System.arraycopy(params, 0, args, tray.length, params.length);
		openLogin(args);
		login(FRED, "sales");
		// The tray is only loaded once the login page has moved the browser on, so this wait comes
		// before any search for the tray.
		await("showDocument _self ");
	}

	private SmartIconHost tray(String... params) throws Exception {
		open(params);
		return awaitTray();
	}

	private static SmartIcon icon(int n) {
		return (SmartIcon) find(SmartIcon.class).elementAt(n);
	}

	private static void mouse(Component c, int id) {
		// Posted to the system event queue rather than dispatched directly, so it reaches the
		// component on the event thread; the event is at (3, 3) with one click.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(c, id, 0, 0, 3, 3, 1, false));
	}

	/** waits for the component, as it paints itself, to have that colour at x, y */
	private static void awaitPixel(Component c, int x, int y, int rgb) throws Exception {
		int found = 0;
		// The sleep runs after each miss, so the wait gives up after 250 tries of 20 ms, about
		// five seconds.
		for (int tries = 0; tries < 250 && found != rgb; tries++, Thread.sleep(20)) {
			found = image(c).getRGB(x, y) & 0xffffff;
		}
		// Compared as hex strings so a failure shows the two colours readably.
		assertEquals(Integer.toHexString(rgb), Integer.toHexString(found));
	}

	private static BufferedImage image(Component c) {
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		// printAll paints the component and its children into the off-screen image, so the test
		// sees what the tray draws without reading the screen.
		c.printAll(image.getGraphics());
		return image;
	}

	/** where the label's colour is in the icon */
	private static Rectangle label(SmartIcon icon) {
		BufferedImage image = image(icon);
		Rectangle r = null;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if ((image.getRGB(x, y) & 0xffffff) == LABEL) {
					// Grows the bounding box one pixel at a time; with no pixel of the label
					// colour the result stays null.
					r = r == null ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
				}
			}
		}
		return r;
	}

	@Test
	public void trayShowsTheWebtopsIconsAndLabels() throws Exception {
		tray("LayoutStyle=horizontal", "IconToLabelGap=8");
		assertEquals(2, find(SmartIcon.class).size());
		// With LayoutStyle=horizontal the second icon is to the right of the first on the same
		// row.
		assertTrue(icon(1).getX() > icon(0).getX() && icon(1).getY() == icon(0).getY());
		int middle = icon(0).getHeight() / 2;
		// The 2 is the BorderWidth=2 border and 16 is the middle of a 32-pixel image, as the 2 +
		// 32 + 8 check below assumes; the Calculator has no image of its own and shows the
		// fallback colour.
		awaitPixel(icon(0), 2 + 16, middle, ICON);
		awaitPixel(icon(1), 2 + 16, middle, FALLBACK);
		// The label starts after the border, the image and the 8-pixel IconToLabelGap: at x 42 or
		// further.
		assertTrue(label(icon(0)).x >= 2 + 32 + 8);
		mouse(icon(0), MouseEvent.MOUSE_PRESSED);
		// Pressing the icon repaints it in its open colour.
		awaitPixel(icon(0), 2 + 16, middle, OPEN);
	}

	@Test
	public void labelIsPlacedWhereAttachLabelToSays() throws Exception {
		tray("AttachLabelTo=iconbottom", "IconToLabelGap=8");
		SmartIcon icon = icon(0);
		// With the label below, the image sits centred across the icon and 16 below the border.
		awaitPixel(icon, icon.getWidth() / 2, 2 + 16, ICON);
		Rectangle label = label(icon);
		assertTrue(label.y >= 2 + 32 + 8);
		// The label's centre is within two pixels of the icon's centre.
		assertTrue(Math.abs(label.x + label.width / 2 - icon.getWidth() / 2) <= 2);	// centred
		// The browser is closed so that the next tray() logs in again with different parameters.
		closeBrowser();
		tray("AttachLabelTo=iconleft");
		icon = icon(0);
		// With the label on the left, the image is at the icon's right edge, so its middle is 2 +
		// 16 in from the right.
		awaitPixel(icon, icon.getWidth() - 2 - 16, icon.getHeight() / 2, ICON);
		// The label must end at or before the image's left edge.
		assertTrue(label(icon).x + label(icon).width <= icon.getWidth() - 2 - 32);
	}

	@Test
	public void statusLineTellsTheIconOrWhoIsLoggedIn() throws Exception {
		SmartIconHost tray = tray("LoggedInAsFormat=Logged in as %%PERSONLABEL%% (%%PERSONOBJECTNAME%%)");
		mouse(icon(0), MouseEvent.MOUSE_ENTERED);
		await("status Terminal");
		mouse(tray, MouseEvent.MOUSE_EXITED);
		// The status line fills in both names of the format and adds the connection kind in
		// brackets.
		assertEquals("status Logged in as cn=Fred Bloggs (" + FRED + ") (standard connection)", await("status Logged"));
	}

	@Test
	public void loggedInAsFormatTakesItsNamesInEitherOrderOrAlone() throws Exception {
		String[][] formats = {
			{ "%%PERSONOBJECTNAME%% is %%PERSONLABEL%%", FRED + " is cn=Fred Bloggs" },
			{ "Hello %%PERSONOBJECTNAME%%.", "Hello " + FRED + "." },
			{ "Welcome", "Welcome" } };
		for (int i = 0; i < formats.length; i++) {
			mouse(tray("LoggedInAsFormat=" + formats[i][0]), MouseEvent.MOUSE_EXITED);
			// The first four characters are enough to pick out the line, for example "Hell" for
			// "Hello ..." and "Welc" for "Welcome".
			assertEquals("status " + formats[i][1] + " (standard connection)", await("status " + formats[i][1].substring(0, 4)));
			closeBrowser();
		}
	}

	@Test
	public void iconOrScriptLaunchesItsObject() throws Exception {
		SmartIconHost tray = tray("TargetFrame=AppFrame");
		mouse(icon(0), MouseEvent.MOUSE_PRESSED);
		mouse(icon(0), MouseEvent.MOUSE_RELEASED);
		// The object's name is sent URL-encoded in the launch page's query, so "cn=Terminal"
		// appears as "cn%3DTerminal".
		String launch = "showDocument AppFrame http://localhost:" + m_webPort + "/cgi-bin/ttawebtop.cgi/?action=launch&object=";
		assertTrue(await(launch).contains("cn%3DTerminal&"));
		mark();
		// Icon numbers count from 0, so 1 is the Calculator and 2 is past the two icons.
		assertEquals("OK", tray.LaunchIconNo(1));
		assertTrue(await(launch).contains("cn%3DCalculator&"));
		assertEquals("Error", tray.LaunchIconNo(2));
	}

	@Test
	public void scriptsAskAboutTheIcons() throws Exception {
		SmartIconHost tray = tray();
		assertTrue(tray.areIconsReady());
		assertEquals(2, tray.numberOfIcons());
		assertEquals("xterm", tray.IconImageName(0));
		assertEquals("Error", tray.IconImageName(1));	// the Calculator has no image of its own
		assertEquals("Calculator", tray.IconDisplayName(1));
		assertEquals(".../_ens/o=Example/cn=Terminal", tray.IconFullName(0));
		assertEquals("Error", tray.IconDisplayName(2));
		// Numbers out of range on either side give "Error" rather than an exception.
		assertEquals("Error", tray.IconFullName(-1));
	}

	@Test
	public void wrongObjectCountOrNoSessionGoesToTheEntryPage() throws Exception {
		// The webtop holds two objects, so a page that expects three is sent to the entry page.
		open("ObjectCount=3");
		String entry = "showDocument _top http://localhost:" + m_webPort + "/index.html";
		await(entry);
		closeBrowser();
		// Opening the tray page without a login first leaves it with no session, which also goes
		// to the entry page.
		browse("SmartIconHost", "ASADPort=" + m_asadPort, "ObjectCount=2");
		await(entry);
	}

	@Test
	public void backgroundImagesPaintBehindTheTrayAndEachIcon() throws Exception {
		SmartIconHost tray = tray("HostBackgroundImage=hostbg.gif", "ObjectBackgroundImage=objbg", "TopMargin=10");
		// The point 5 pixels down lies within the 10-pixel TopMargin, above the icons, where only
		// the host background shows.
		awaitPixel(tray, tray.getWidth() / 2, 5, HOST_BG);
		awaitPixel(icon(0), icon(0).getWidth() - 5, 5, OBJECT_BG);
	}

	@Test
	public void displayPartDownloadsThenTheTraysThreadEnds() throws Exception {
		final Vector died = new Vector();
		// Collects any uncaught exception from any thread, so a loader or tray thread that dies is
		// seen even though the test's own thread goes on.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				died.addElement(e);
			}
		});
		// the first icon's image has a URL of no protocol that Java knows, so it has no image
		create(".../_ens/o=Example/cn=Terminal", "1020", "name", "Terminal", "icon", "c:/icons/xterm.gif");
		SmartIconHost tray = tray();
		Field thread = SmartIconHost.class.getDeclaredField("m_thread");
		thread.setAccessible(true);
		((Thread) thread.get(tray)).join(10000);
		// Restored before the assertions, so a failure leaves no handler behind for later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertFalse(((Thread) thread.get(tray)).isAlive());
		assertTrue(DELoader.LoadDone());
		// An empty vector means no thread died during the download.
		assertEquals(new Vector(), died);
	}
}
