package sco.tta12.query;

/**
 * A composite name: components separated by '/', where a leading "..." is the global root
 * (".../_ens/o=Example/cn=Fred Bloggs"). Without that root a name is relative to the local host.
 */
public class XFNName {
	private String m_name;

	public XFNName(String name, int type) {
		m_name = name;
	}

	public String getFullName() {
		return m_name;
	}

	public String getLastComponent() {
		return m_name.substring(m_name.lastIndexOf('/') + 1);
	}

	public String getFullNameStripLocalHost() {
		return m_name.startsWith(".../") ? m_name.substring(4) : m_name;
	}
}
