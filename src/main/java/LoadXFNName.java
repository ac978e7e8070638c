import sco.tta12.query.XFNName;

/** The context of the users' load objects, or one user's load object in it. */
public class LoadXFNName extends XFNName {
	public LoadXFNName() {
		super("_service/sco/tta/load", 0);
	}

	public LoadXFNName(String fullName) {
		super("_service/sco/tta/load/" + fullName, 0);
	}
}
