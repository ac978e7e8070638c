package sco.tta12.transport;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import sco.tta12.datastore.DOOrgType;
import sco.tta12.datastore.IDSNotification;
import sco.tta12.query.DSQuery;
import sco.tta12.query.IDSQuery;
import sco.tta12.query.IDSQueryContext;

/** Sends queries over a transport, and its thread hands each reply to the notification that asked. */
public class ViewContext implements Runnable {
	private Transport m_transport;
	private Hashtable m_pending = new Hashtable();	// request id -> { query, notification }
	private int m_lastId;

	public ViewContext(Transport transport, int timeout, IDSNotification notification) {
		m_transport = transport;
	}

	public void start() {
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		try {
			String[] f;
			while ((f = m_transport.m_socket.readLine()) != null) {
				Object[] p = (Object[]) m_pending.remove(f[0]);
				if (p == null || p[1] == null) {
					continue;
				}
				final DSQuery q = (DSQuery) p[0];
				final IDSNotification notification = (IDSNotification) p[1];
				final int status = Integer.parseInt(f[1]);
				for (int i = 2; i < f.length; i++) {	// each data object is a field of its own fields
					q.m_results.addElement(new DOOrgType(TTASocket.split(f[i])));
				}
				// on the AWT event thread, so that the code which sent the query has finished with it
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						notification.newData(q, status, true);
					}
				});
			}
		} catch (IOException e) {}
		m_transport.m_healthy = false;
	}

	/** the context through which that notification sends its queries */
	public IDSQueryContext register(final IDSNotification notification) {
		return new IDSQueryContext() {
			public IDSQuery setQuery(IDSQuery query, boolean notify) {
				send((DSQuery) query, notification);
				return query;
			}

			public void deleteQuery(IDSQuery query) {}	// answered queries are no longer pending
		};
	}

	private synchronized void send(DSQuery query, IDSNotification notification) {
		String id = String.valueOf(++m_lastId);
		m_pending.put(id, new Object[] { query, notification });
		Vector line = (Vector) query.getRequest().clone();
		line.insertElementAt(id, 0);
		try {
			m_transport.m_socket.writeLine(line);
		} catch (IOException e) {
			m_transport.m_healthy = false;
		}
	}

	/** the person this session authenticated as, or null */
	public String getBasePersonName() {
		return m_transport.m_person;
	}

	/** the organisation object that UNIX users are mapped to */
	public String getLoginContext() {
		return m_transport.m_loginContext;
	}

	public void clearAuth() {
		send(new DSQuery(null, new String[] { "CLEAR" }), null);
	}
}
