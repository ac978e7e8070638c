/*
 * Stand-in for the Tarantella server and its web server (see README.md). It answers the ASAD port from
 * the objects of a data file, and serves the folder web/ beside that file over HTTP. It launches nothing.
 *
 * Usage: TarantellaServer <asadPort> <webPort> <datastore.txt> [loaddistribution]
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import sco.tta12.transport.TTASocket;

public class TarantellaServer implements Runnable {
	// the statuses of a reply
	static final String FOUND = "0", BAD_NAME = "1", BAD_AUTHENTICATION = "1", AMBIGUOUS = "2", NO_SUCH_OBJECT = "27";
	static final String LOGIN_SERVICE = "_service/sco/tta/login/";
	static final String ENGINE = "_service/sco/tta/config/static/AsadEngine";
	private Hashtable m_objects = new Hashtable();	// key -> Vector: full name, class, then attribute and value pairs
	private Hashtable m_sessions = new Hashtable();	// session -> the person it authenticated as, "" for none
	private SecureRandom m_random = new SecureRandom();
	private ServerSocket m_asad;
	private String m_hostname;
	private boolean m_loadDistribution;

	public static void main(String[] args) throws IOException {
		TarantellaServer server = new TarantellaServer();
		File data = new File(args[2]);
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				String[] f = line.split("\\|");
				Vector o = new Vector();
				o.addElement(f[0].trim());
				o.addElement(f[1].trim());
				for (int i = 2; i < f.length; i++) {
					o.addElement(f[i].substring(0, f[i].indexOf('=')).trim());
					o.addElement(f[i].substring(f[i].indexOf('=') + 1).trim());
				}
				server.m_objects.put(key(f[0].trim()), o);
			}
		}
		in.close();
		server.m_loadDistribution = args.length > 3 && args[3].equals("loaddistribution");
		try {
			server.m_hostname = InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			server.m_hostname = "localhost";
		}
		server.m_asad = new ServerSocket(Integer.parseInt(args[0]));
		new Thread(server).start();

		final File web = new File(data.getParentFile(), "web");
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				String path = x.getRequestURI().getPath();
				File f = new File(web, path);
				byte[] body = f.isFile() && path.indexOf("..") < 0 ? Files.readAllBytes(f.toPath()) : null;
				x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					x.getResponseBody().write(body);
				}
				x.close();
			}
		});
		http.start();
		System.out.println("TarantellaServer: ASAD port " + args[0] + ", web port " + args[1]);
	}

	public void run() {
		while (true) {
			try {
				final TTASocket connection = new TTASocket(m_asad.accept());
				new Thread() {
					public void run() {
						serve(connection);
					}
				}.start();
			} catch (IOException e) {}
		}
	}

	/** answers a connection's requests in turn: a bootstrap, then lines of request id, verb and arguments */
	private void serve(TTASocket connection) {
		String session = null;
		try {
			for (String[] f; (f = connection.readLine()) != null;) {
				Vector reply = new Vector();
				if (f[0].equals("BOOT")) {
					session = f.length > 1 && m_sessions.containsKey(f[1]) ? f[1] : Long.toHexString(m_random.nextLong());
					if (!m_sessions.containsKey(session)) {
						m_sessions.put(session, "");
					}
					Vector engine = (Vector) m_objects.get(ENGINE);
					add(reply, new String[] { "BOOT", m_hostname, value(engine, "securitylevel"),
						String.valueOf(m_loadDistribution), value(engine, "logincontext"), session, (String) m_sessions.get(session) });
				} else {
					reply.addElement(f[0]);
					if (f[1].equals("LOOKUP")) {
						lookup(reply, f[2], f[3].equals("true"), f[4].equals("true"));
					} else if (f[1].equals("AUTH")) {
						m_sessions.put(session, authenticate(reply, f[2], f[3]));
					} else if (f[1].equals("CREATE")) {
						create(reply, f);
					} else {	// CLEAR
						m_sessions.put(session, "");
						reply.addElement(FOUND);
					}
				}
				connection.writeLine(reply);
			}
		} catch (IOException e) {}
		connection.close();
	}

	private void lookup(Vector reply, String name, boolean followAlias, boolean headersOnly) {
		Vector o;
		if (name.indexOf("//") >= 0 || name.endsWith("/")) {	// a name has no empty components
			reply.addElement(BAD_NAME);
			return;
		}
		if (name.startsWith(LOGIN_SERVICE)) {	// the login service: the users that name matches
			o = new Vector();
			add(o, new String[] { name, "0" });
			for (Enumeration e = users(name.substring(LOGIN_SERVICE.length())).elements(); e.hasMoreElements();) {
				add(o, new String[] { "result", (String) ((Vector) e.nextElement()).elementAt(0) });
			}
		} else {
			o = (Vector) m_objects.get(key(name));
			if (o != null && followAlias && value(o, "alias") != null) {
				o = (Vector) m_objects.get(key(value(o, "alias")));
			}
		}
		reply.addElement(o == null ? NO_SUCH_OBJECT : FOUND);
		if (o != null) {
			reply.addElement(TTASocket.join(send(o, headersOnly)));
		}
	}

	/** the user's full name when the name and password are good, else "" */
	private String authenticate(Vector reply, String name, String password) {
		Vector users = users(name);
		if (users.size() > 1) {
			reply.addElement(AMBIGUOUS);
			for (Enumeration e = users.elements(); e.hasMoreElements();) {
				reply.addElement(TTASocket.join(send((Vector) e.nextElement(), true)));
			}
			return "";
		}
		if (users.size() == 0 || !password.equals(value((Vector) users.elementAt(0), "password"))) {
			reply.addElement(BAD_AUTHENTICATION);
			return "";
		}
		Vector user = (Vector) users.elementAt(0);
		reply.addElement(FOUND);
		reply.addElement(TTASocket.join(send(user, false)));
		return (String) user.elementAt(0);
	}

	/** f: id, CREATE, full name, class, lookup after create, then attribute and value pairs */
	private void create(Vector reply, String[] f) {
		Vector o = new Vector();
		for (int i = 2; i < f.length; i++) {
			if (i != 4) {
				o.addElement(f[i]);
			}
		}
		m_objects.put(key(f[2]), o);
		reply.addElement(FOUND);
		if (f[4].equals("true")) {
			reply.addElement(TTASocket.join(send(o, false)));
		}
	}

	/** the people (by common name) and UNIX users (by login name) a name matches, or the user a full name names */
	private Vector users(String name) {
		Vector users = new Vector();
		for (Enumeration e = m_objects.elements(); e.hasMoreElements();) {
			Vector o = (Vector) e.nextElement();
			String fullName = (String) o.elementAt(0);
			String last = fullName.substring(fullName.lastIndexOf('/') + 1);
			boolean person = o.elementAt(1).equals("1002");
			if ((person || o.elementAt(1).equals("1014"))
					&& (name.startsWith("...") ? fullName.equals(name) : last.equals(person ? "cn=" + name : name))) {
				users.addElement(o);
			}
		}
		return users;
	}

	/** what of an object is sent: never its password */
	private static Vector send(Vector o, boolean headersOnly) {
		Vector fields = new Vector();
		add(fields, new String[] { (String) o.elementAt(0), (String) o.elementAt(1) });
		for (int i = 2; !headersOnly && i < o.size(); i += 2) {
			if (!o.elementAt(i).equals("password")) {
				add(fields, new String[] { (String) o.elementAt(i), (String) o.elementAt(i + 1) });
			}
		}
		return fields;
	}

	private static String value(Vector o, String attribute) {
		for (int i = 2; i < o.size(); i += 2) {
			if (o.elementAt(i).equals(attribute)) {
				return (String) o.elementAt(i + 1);
			}
		}
		return null;
	}

	private static void add(Vector v, String[] fields) {
		for (int i = 0; i < fields.length; i++) {
			v.addElement(fields[i]);
		}
	}

	/** a full name below a service context is kept relative to the local host, as LoginApp creates load objects */
	private static String key(String name) {
		int i = name.indexOf("/.../");
		return i < 0 ? name : name.substring(0, i + 1) + name.substring(i + 5);
	}
}
