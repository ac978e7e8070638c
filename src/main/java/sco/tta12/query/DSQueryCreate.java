package sco.tta12.query;

/** Creates (or replaces) the object of that name and class in a context. */
public class DSQueryCreate extends QueryChange {
	public DSQueryCreate(XFNName context, String name, int doClass) {
		super(new XFNName(context.getFullName() + "/" + name, 0),
			new String[] { "CREATE", context.getFullName() + "/" + name, String.valueOf(doClass), "true" });
	}

	public void setLookupAfterCreate(boolean lookup) {
		m_request.setElementAt(String.valueOf(lookup), 3);
	}
}
