/*
 * What a notification reads from an answered query: results and target.
 */
package sco.tta12.query;

import java.util.Enumeration;

public interface IDSQuery {
	Enumeration getResultDataObjects();

	XFNName getTargetName();
}
