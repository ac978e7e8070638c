package sco.tta12.query;

import java.util.Enumeration;
import java.util.Vector;

/** A request to the server and, once it is answered, the data objects of the reply. */
public class DSQuery implements IDSQuery {
	public Vector m_results = new Vector();
	protected XFNName m_target;
	protected Vector m_request = new Vector();

	public DSQuery(XFNName target, String[] request) {
		m_target = target;
		for (int i = 0; i < request.length; i++) {
			m_request.addElement(request[i]);
		}
	}

	/** the request's fields, as they go to the server */
	public Vector getRequest() {
		return m_request;
	}

	public Enumeration getResultDataObjects() {
		return m_results.elements();
	}

	public XFNName getTargetName() {
		return m_target;
	}
}
