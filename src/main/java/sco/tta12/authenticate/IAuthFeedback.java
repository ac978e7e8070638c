package sco.tta12.authenticate;

import java.util.Vector;

import sco.tta12.datastore.DOOrgType;
import sco.tta12.query.XFNName;

/** Is told how an authentication goes. */
public interface IAuthFeedback {
	void startAuth(String lastComponent, String fullName);

	void authProgress(String status);

	boolean goodAuthentication(DOOrgType user, boolean administrator, String message);

	void badAuthentication(XFNName name, String fQName);

	/** the name is several users': their full names */
	void ambiguousAuthentication(Vector candidates);
}
