/*
 * Sends an AUTH request through the context it registers with the view context. When the reply
 * later reaches newData, its status becomes one good, ambiguous or bad call on the feedback.
 */
package sco.tta12.authenticate;

import java.util.Enumeration;
import java.util.Vector;

import sco.tta12.datastore.DOOrgType;
import sco.tta12.datastore.DSDataObject;
import sco.tta12.datastore.IDSNotification;
import sco.tta12.i18nstr.StringManager;
import sco.tta12.query.DSQuery;
import sco.tta12.query.IDSQuery;
import sco.tta12.query.IDSQueryContext;
import sco.tta12.query.XFNName;
import sco.tta12.transport.ViewContext;

/** Asks the server to authenticate a user, and tells the feedback what it answered. */
public class AuthModel implements IDSNotification {
	public static final int GOOD = 0;
	public static final int AMBIGUOUS = 2;
	private IDSQueryContext m_context;
	private IAuthFeedback m_feedback;

	public AuthModel(ViewContext vc, boolean unused) {
		m_context = vc.register(this);
	}

	public void authUser(XFNName name, String password, IAuthFeedback feedback) {
		authUser(name, "", password, feedback);
	}

	/** authenticates the full name when there is one, else the name: a person's common name or a UNIX login name */
	public void authUser(XFNName name, String userName, String password, IAuthFeedback feedback) {
		// Kept for newData; a second call before the first reply makes both replies go to the
		// newer feedback.
		m_feedback = feedback;
		if (name == null) {
			name = new XFNName(userName, 0);
		}
		feedback.startAuth(name.getLastComponent(), name.getFullName());
		feedback.authProgress(StringManager.getString(3, 13));
		// Fields: AUTH, the full name, the password; the name is also the target that a bad answer
		// hands back.
		m_context.setQuery(new DSQuery(name, new String[] { "AUTH", name.getFullName(), password }), true);
	}

	public void newData(IDSQuery query, int status, boolean lastUpdate) {
		Enumeration e = query.getResultDataObjects();
		// Status 0: the first result object is the user, an administrator when it has any
		// "administrator" value.
		if (status == GOOD) {
			DOOrgType user = (DOOrgType) e.nextElement();
			m_feedback.goodAuthentication(user, user.value("administrator") != null, null);
		} else if (status == AMBIGUOUS) {
			// Status 2: the full names of all result objects; any other status counts as bad.
			Vector candidates = new Vector();
			while (e.hasMoreElements()) {
				candidates.addElement(((DOOrgType) e.nextElement()).getQualifiedName().getFullName());
			}
			m_feedback.ambiguousAuthentication(candidates);
		} else {
			m_feedback.badAuthentication(query.getTargetName(), null);
		}
	}

	public void changedData(IDSQuery query, int status, boolean lastUpdate, DSDataObject[] newObjects,
			DSDataObject[] deletedObjects, DSDataObject[] changedObjects) {}

	public void statusMsg(int status) {}
}
