package sco.tta12.datastore;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sco.tta12.asad.AsadBinary;
import sco.tta12.asad.AsadValue;

/** An object of the server's data store: its name, class and attribute values. */
public class DSDataObject {
	protected String m_name;
	protected int m_class;
	private Hashtable m_attributes = new Hashtable();	// name -> Vector of AsadValue

	/** from the fields of a reply: name, class, then each attribute name followed by one value */
	public DSDataObject(String[] fields) {
		m_name = fields[0];
		m_class = Integer.parseInt(fields[1]);
		for (int i = 2; i + 1 < fields.length; i += 2) {
			Vector values = (Vector) m_attributes.get(fields[i]);
			if (values == null) {
				m_attributes.put(fields[i], values = new Vector());
			}
			AsadValue v = new AsadValue();
			v.value(new AsadBinary(fields[i + 1]));
			values.addElement(v);
		}
	}

	public Enumeration values(String attribute) {
		Vector values = (Vector) m_attributes.get(attribute);
		return (values == null ? new Vector() : values).elements();
	}

	public AsadValue value(String attribute) {
		Enumeration e = values(attribute);
		return e.hasMoreElements() ? (AsadValue) e.nextElement() : null;
	}
}
