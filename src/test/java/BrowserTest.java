import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;

import sco.tta12.transport.TTASocket;
import sco.tta12.transport.Transport;
import sco.tta12.utils.TTAProperties;

/** Opens pages in the browser stand-in against a server stand-in of the test's own, and reads what the browser prints. */
public abstract class BrowserTest {
	static final String SHARED_NAME = "Several people have that name: choose yours from the list, then log in.";	// the hint over the candidates
	/**
	 * The hint shown over the list of candidates when a typed name matches more than one person.
	 */
	private static Vector s_printed = new Vector();
	static {
		// Every byte still reaches the real console. Each finished line is also kept in s_printed,
		// which await searches. A line without a trailing '\n' is not kept until one comes.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private StringBuffer m_line = new StringBuffer();

			public void write(int b) {
				out.write(b);
				if (b == '\n') {
					s_printed.addElement(m_line.toString());
					m_line.setLength(0);
				} else {
					// Each byte becomes one char, so only single-byte text compares as printed.
					m_line.append((char) b);
				}
			}
		}, true));
	}
	protected int m_asadPort;
	protected int m_webPort;
	/**
	 * Index into s_printed: await and assertNotPrinted only look at lines from here on.
	 */
	private int m_mark;

	/** starts a server stand-in on free ports */
	protected void server(String option) throws Exception {
		m_asadPort = freePort();
		m_webPort = freePort();
		// The server takes the ASAD port, the web port, its data file and the option, in that
		// order.
		TarantellaServer.main(new String[] { "" + m_asadPort, "" + m_webPort, "stubs/datastore.txt", option });
	}

	/** puts an object into the server's data as a created load object is: full name, class, attribute and value pairs */
	protected void create(String... fields) throws Exception {
		// fields needs at least the full name and the class. The reply line is read and dropped,
		// so this returns only after the server has answered.
		TTASocket s = new TTASocket(new Socket("localhost", m_asadPort));
		Vector request = new Vector();
		request.addElement("1");
		request.addElement("CREATE");
		request.addElement(fields[0]);
		request.addElement(fields[1]);
		request.addElement("false");
		for (int i = 2; i < fields.length; i++) {
			request.addElement(fields[i]);
		}
		s.writeLine(request);
		s.readLine();
		s.close();
	}

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		// The port number stays readable after close; the socket is closed so the server can bind
		// it.
		return s.getLocalPort();
	}

	/** opens the pages given as the browser's arguments after the code base: applet classes and their parameters */
	protected void browse(String... pages) throws Exception {
		String[] args = new String[pages.length + 1];
		args[0] = "http://localhost:" + m_webPort + "/java/";
		System.arraycopy(pages, 0, args, 1, pages.length);
		// Marked before the page opens, so output from earlier pages in this test cannot satisfy
		// await.
		mark();
		Browser.main(args);
	}

	/** opens the login page against the server, with those parameters and the pages after it */
	protected void openLogin(String... params) throws Exception {
		String[] page = new String[params.length + 2];
		page[0] = "LoginApp";
		page[1] = "ASADPort=" + m_asadPort;
		System.arraycopy(params, 0, page, 2, params.length);
		browse(page);
	}

	/** chooses a candidate from the login page's list, as a click on it does */
	protected static void choose(java.awt.List list, int item) throws Exception {
		// select alone posts no ItemEvent, so one is posted as a click would. The sleep gives the
		// event queue time to handle it.
		list.select(item);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(item), ItemEvent.SELECTED));
		Thread.sleep(300);
	}

	/** what the browser prints from now on is what await reads */
	protected void mark() {
		m_mark = s_printed.size();
	}

	/** the first line since the mark that starts so, waiting for it a while */
	protected String await(String prefix) throws Exception {
		// Up to 500 tries 20 ms apart, about 10 s. The first check runs before any sleep.
		for (int tries = 0; tries < 500; tries++, Thread.sleep(20)) {
			for (int i = m_mark; i < s_printed.size(); i++) {
				if (((String) s_printed.elementAt(i)).startsWith(prefix)) {
					return (String) s_printed.elementAt(i);
				}
			}
		}
		fail("the browser did not print " + prefix);
		// Never reached, since fail throws.
		return null;
	}

	protected void assertNotPrinted(String prefix) throws Exception {
		// Waits a second first, so lines printed shortly after the call are also checked.
		Thread.sleep(1000);
		for (int i = m_mark; i < s_printed.size(); i++) {
			assertTrue((String) s_printed.elementAt(i), !((String) s_printed.elementAt(i)).startsWith(prefix));
		}
	}

	/** the components of that class in the browser's window, in order */
	protected static Vector find(Class type) {
		Vector found = new Vector();
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			// Frames of closed pages can still be listed by getFrames, so only showing ones are
			// searched.
			if (frames[i].isShowing()) {
				collect(frames[i], type, found);
			}
		}
		return found;
	}

	/**
	 * Depth first: a matching container comes before the components inside it.
	 */
	private static void collect(Container c, Class type, Vector found) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			if (type.isInstance(c.getComponent(i))) {
				found.addElement(c.getComponent(i));
			}
			if (c.getComponent(i) instanceof Container) {
				collect((Container) c.getComponent(i), type, found);
			}
		}
	}

	/** the login page's labels, last the hint and before it the mark of a failed login */
	protected static Label label(int fromEnd) {
		Vector labels = find(Label.class);
		// fromEnd 0 is the last label. Too large a value throws rather than returning null.
		return (Label) labels.elementAt(labels.size() - 1 - fromEnd);
	}

	/** types into the login page's name and password, then presses the login button */
	protected void login(String name, String password) throws Exception {
		// The first two text fields in component order are taken as name and password.
		Vector fields = find(TextField.class);
		((TextField) fields.elementAt(0)).setText(name);
		((TextField) fields.elementAt(1)).setText(password);
		click((Component) find(java.awt.Button.class).elementAt(0));
	}

	/** the webtop page's tray, once the browser has loaded it */
	protected static SmartIconHost awaitTray() throws Exception {
		// Waits up to about 10 s for a tray that is active. If none appears, elementAt(0) throws.
		for (int tries = 0; tries < 500 && (find(SmartIconHost.class).isEmpty()
				|| !((SmartIconHost) find(SmartIconHost.class).elementAt(0)).isActive()); tries++) {
			Thread.sleep(20);
		}
		return (SmartIconHost) find(SmartIconHost.class).elementAt(0);
	}

	protected static void click(Component c) {
		// The event runs later on the event thread, so callers wait for its effects.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
	}

	protected static void awaitText(Label l, String text) throws Exception {
		for (int tries = 0; tries < 500 && !text.equals(l.getText()); tries++) {
			Thread.sleep(20);
		}
		// After about 10 s of waiting, this reports the last text seen.
		org.junit.Assert.assertEquals(text, l.getText());
	}

	/** the next test runs in a new browser */
	@After
	public void closeBrowser() {
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			frames[i].dispose();
		}
		// Static state of Transport and TTAProperties would otherwise carry into the next test.
		Transport.cleanUp();
		TTAProperties.setLicWarnURL(null);
	}
}
