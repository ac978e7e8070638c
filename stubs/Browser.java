/*
 * Stand-in for the web browser that hosts the applets (see README.md): a Frame with the page's applet and
 * a status line. It hands the applet its parameters, code base and document base, calls init() then start(),
 * prints what the applet asks it to show, and navigates to the next page given when a target is _self or _top.
 *
 * Usage: Browser <codeBase-URL> <AppletClass> [name=value ...] [-- <AppletClass> [name=value ...]]...
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Browser implements AppletStub, AppletContext {
	private static Frame s_frame;
	private static Label s_status;
	private URL m_codeBase;
	private String[] m_args;
	private int m_page;	// the page's applet class is m_args[m_page], its parameters follow it up to m_end
	private int m_end;
	private Hashtable m_params = new Hashtable();
	private Applet m_applet;
	private boolean m_active;
	private boolean m_gone;

	public static void main(String[] args) throws Exception {
		s_frame = new Frame("Browser");
		s_status = new Label();
		s_frame.add("South", s_status);
		s_frame.resize(640, 480);
		s_frame.show();
		new Browser(new URL(args[0]), args, 1).load();
	}

	Browser(URL codeBase, String[] args, int page) {
		m_codeBase = codeBase;
		m_args = args;
		m_page = page;
		for (m_end = page + 1; m_end < args.length && !args[m_end].equals("--"); m_end++) {
			int eq = args[m_end].indexOf('=');
			m_params.put(args[m_end].substring(0, eq).toLowerCase(), args[m_end].substring(eq + 1));
		}
	}

	void load() throws Exception {
		m_applet = (Applet) Class.forName(m_args[m_page]).getDeclaredConstructor().newInstance();
		m_applet.setStub(this);
		m_applet.hide();	// shown once it is initialised
		s_frame.add("Center", m_applet);
		m_applet.init();
		m_applet.show();
		s_frame.validate();
		m_active = true;
		m_applet.start();
		s_frame.validate();
	}

	/** leaves this page for the next one given, as a browser loads the page that a frame is sent to */
	private void navigate() {
		m_active = false;
		m_applet.stop();
		m_applet.destroy();
		s_frame.remove(m_applet);
		if (m_end < m_args.length) {
			try {
				new Browser(m_codeBase, m_args, m_end + 1).load();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void showDocument(URL url, String target) {
		if (m_gone) {
			return;	// a page that has been navigated away from shows nothing more
		}
		System.out.println("showDocument " + target + " " + url);
		if (target.equals("_self") || target.equals("_top")) {
			m_gone = true;
			new Thread() {
				public void run() {
					navigate();
				}
			}.start();
		}
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public synchronized void showStatus(String status) {
		if (!m_gone) {
			System.out.println("status " + status);
			s_status.setText(status);
		}
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public boolean isActive() {
		return m_active;
	}

	public URL getDocumentBase() {
		return m_codeBase;
	}

	public URL getCodeBase() {
		return m_codeBase;
	}

	public String getParameter(String name) {
		return (String) m_params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		Vector applets = new Vector();
		applets.addElement(m_applet);
		return applets.elements();
	}

	public void setStream(String key, InputStream stream) {}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return null;
	}
}
