package sco.tta12.ltray;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import sco.tta12.asad.AsadValue;
import sco.tta12.datastore.DOOrgType;
import sco.tta12.datastore.DSDataObject;
import sco.tta12.datastore.IDSNotification;
import sco.tta12.query.DSQueryLookup;
import sco.tta12.query.IDSQuery;
import sco.tta12.query.IDSQueryContext;
import sco.tta12.query.XFNName;
import sco.tta12.transport.ViewContext;

/**
 * The webtop of the session's person, looked up when it is made: the person's own, or for a UNIX user
 * that of the organisation UNIX users are mapped to. Its "webtop" values name the objects on it.
 */
public class IconNotify implements IDSNotification {
	private ViewContext m_vc;
	private IDSQueryContext m_context;
	private IDSQuery m_answered;
	private DOOrgType m_webtop;
	private Vector m_objects = new Vector();

	public IconNotify(ViewContext vc) {
		m_vc = vc;
		m_context = vc.register(this);
		String person = vc.getBasePersonName();
		m_webtop = person == null ? null : lookup(person);
		if (m_webtop != null && m_webtop.getDOClass() == 1014) {
			m_webtop = lookup(vc.getLoginContext());
		}
		for (Enumeration e = m_webtop == null ? m_objects.elements() : m_webtop.values("webtop"); e.hasMoreElements();) {
			m_objects.addElement(((AsadValue) e.nextElement()).value().toUTF8String());
		}
	}

	/** the webtop's object at that number */
	public DOOrgType getObject(int number) throws NoSuchElementException {
		DOOrgType o = number < 0 || number >= m_objects.size() ? null : lookup((String) m_objects.elementAt(number));
		if (o == null) {
			throw new NoSuchElementException("the webtop has no object " + number);
		}
		return o;
	}

	public boolean isFor(ViewContext vc) {
		return vc == m_vc;
	}

	public int getObjectTotal() {
		return m_objects.size();
	}

	public String getWebTopQualifiedName() {
		return m_webtop == null ? null : m_webtop.getQualifiedName().getFullName();
	}

	public String getWebTopDisplayName() {
		AsadValue name = m_webtop == null ? null : m_webtop.value("name");
		return name == null ? null : name.value().toUTF8String();
	}

	/** the object of that name, or null; waits for the reply */
	private synchronized DOOrgType lookup(String name) {
		DSQueryLookup q = new DSQueryLookup(new XFNName(name, 0));
		q.setHeadersOnly(false);
		m_context.setQuery(q, true);
		try {
			while (m_answered != q) {
				wait();
			}
		} catch (InterruptedException e) {
			return null;
		}
		Enumeration e = q.getResultDataObjects();
		return e.hasMoreElements() ? (DOOrgType) e.nextElement() : null;
	}

	public synchronized void newData(IDSQuery query, int status, boolean lastUpdate) {
		m_answered = query;
		notifyAll();
	}

	public void changedData(IDSQuery query, int status, boolean lastUpdate, DSDataObject[] newObjects,
			DSDataObject[] deletedObjects, DSDataObject[] changedObjects) {}

	public void statusMsg(int status) {}
}
