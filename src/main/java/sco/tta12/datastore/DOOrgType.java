package sco.tta12.datastore;

import sco.tta12.asad.AsadValue;
import sco.tta12.query.XFNName;

/** A data object of the organisation's directory: a person, a UNIX user, an organisation, a webtop object. */
public class DOOrgType extends DSDataObject {
	public DOOrgType(String[] fields) {
		super(fields);
	}

	public XFNName getQualifiedName() {
		return new XFNName(m_name, 0);
	}

	public int getDOClass() {
		return m_class;
	}

	/** the locale the person prefers, 0 for none */
	public int getLocale() {
		AsadValue v = value("locale");
		return v == null ? 0 : v.value().toInteger();
	}
}
