package sco.tta12.query;

/** Looks up one object by name; by default its headers only (name and class). */
public class DSQueryLookup extends DSQuery {
	public DSQueryLookup(XFNName name) {
		super(name, new String[] { "LOOKUP", name.getFullName(), "false", "true" });
	}

	public void setFollowAlias(boolean follow) {
		m_request.setElementAt(String.valueOf(follow), 2);
	}

	public void setHeadersOnly(boolean headersOnly) {
		m_request.setElementAt(String.valueOf(headersOnly), 3);
	}
}
