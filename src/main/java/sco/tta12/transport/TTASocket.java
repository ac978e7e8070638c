package sco.tta12.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import sco.tta12.utils.StringUtils;

/** The line I/O of an ASAD connection: each line is a list of %-escaped fields separated by spaces. */
public class TTASocket {
	static int s_securityLevel;
	private Socket m_socket;
	private BufferedReader m_in;
	private Writer m_out;

	public TTASocket(Socket socket) throws IOException {
		m_socket = socket;
		m_in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		m_out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/** the level the server runs the last bootstrapped connection at, 1 to 3; 0 before there is one */
	public static int getSecurityLevelUsed() {
		return s_securityLevel;
	}

	public synchronized void writeLine(Vector fields) throws IOException {
		m_out.write(join(fields) + "\n");
		m_out.flush();
	}

	/** the next line's fields, or null at the end of the connection */
	public String[] readLine() throws IOException {
		String line = m_in.readLine();
		return line == null ? null : split(line);
	}

	public void close() {
		try {
			m_socket.close();
		} catch (IOException e) {}
	}

	public static String join(Vector fields) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.size(); i++) {
			sb.append(i == 0 ? "" : " ").append(StringUtils.unicodeToURL((String) fields.elementAt(i)));
		}
		return sb.toString();
	}

	public static String[] split(String line) {
		String[] fields = line.split(" ", -1);
		for (int i = 0; i < fields.length; i++) {
			fields[i] = StringUtils.URLToUnicode(fields[i]);
		}
		return fields;
	}
}
