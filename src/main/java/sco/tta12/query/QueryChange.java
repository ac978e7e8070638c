package sco.tta12.query;

import sco.tta12.asad.AsadValue;

/** A query that writes attributes of an object. */
public class QueryChange extends DSQuery {
	public QueryChange(XFNName target, String[] request) {
		super(target, request);
	}

	/** the value goes to the server as UTF-8 text; the object written holds only the values set here */
	public void setAttribute(String name, AsadValue value, boolean replace) {
		m_request.addElement(name);
		m_request.addElement(value.value().toUTF8String());
	}
}
