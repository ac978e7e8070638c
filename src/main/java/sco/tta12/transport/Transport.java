package sco.tta12.transport;

import java.applet.Applet;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import sco.tta12.datastore.DOOrgType;
import sco.tta12.utils.StringUtils;

/**
 * A connection to the ASAD port of the host the applets came from. Its bootstrap presents the session
 * that this browser JVM was given, so that a later page resumes it with the person it authenticated as.
 */
public class Transport {
	private static String s_session;
	private static Vector s_transports = new Vector();
	TTASocket m_socket;
	boolean m_healthy;
	private boolean m_bootStrapped;
	private boolean m_loadDistribution;
	private String m_hostname;
	String m_loginContext;
	String m_person;

	public Transport(URL codeBase, int asadPort) throws IOException {
		Socket socket = new Socket(codeBase.getHost(), asadPort);
		socket.setSoTimeout(10000);	// what answers on a port that is no ASAD port may never reply
		m_socket = new TTASocket(socket);
		s_transports.addElement(this);
		Vector boot = new Vector();
		boot.addElement("BOOT");
		if (s_session != null) {
			boot.addElement(s_session);
		}
		m_socket.writeLine(boot);
		String[] f = null;
		try {
			f = m_socket.readLine();
		} catch (IOException e) {}
		m_healthy = m_bootStrapped = f != null && f.length == 7 && f[0].equals("BOOT");
		if (!m_bootStrapped) {
			m_socket.close();
			return;
		}
		socket.setSoTimeout(0);
		m_hostname = f[1];
		TTASocket.s_securityLevel = Integer.parseInt(f[2]);
		m_loadDistribution = f[3].equals("true");
		m_loginContext = f[4];
		s_session = f[5];
		m_person = f[6].length() > 0 ? f[6] : null;
	}

	public boolean isHealthy() {
		return m_healthy;
	}

	public boolean hasBootStrapped() {
		return m_bootStrapped;
	}

	public String getNegHostname() {
		return m_hostname;
	}

	public boolean getDoLoadDistribution(Applet applet) {
		return m_loadDistribution;
	}

	/** the light webtop of the session's person */
	public URL getLightWebtop(Applet applet) {
		return lightWebtop(applet, m_person, m_person);
	}

	public URL getLightWebtop(Applet applet, DOOrgType user, DOOrgType webtop) {
		return lightWebtop(applet, user.getQualifiedName().getFullName(), webtop.getQualifiedName().getFullName());
	}

	private URL lightWebtop(Applet applet, String user, String webtop) {
		try {
			return new URL(applet.getCodeBase(), PageResolve.getWebtopScript("action=lightwebtop&user="
				+ StringUtils.unicodeToURL(user) + "&webtop=" + StringUtils.unicodeToURL(webtop)));
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** closes this JVM's connections and forgets its session */
	public static void cleanUp() {
		for (Enumeration e = s_transports.elements(); e.hasMoreElements();) {
			((Transport) e.nextElement()).m_socket.close();
		}
		s_transports.removeAllElements();
		s_session = null;
	}
}
